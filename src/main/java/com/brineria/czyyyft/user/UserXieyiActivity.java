package com.brineria.czyyyft.user;

import com.brineria.czyyyft.R;

/**
 * The user agreement, as the server holds it.
 */
public class UserXieyiActivity extends ServerPageActivity {

    @Override
    public String pageTitle() {
        return "用户服务协议";
    }

    @Override
    public String pageFile() {
        return getString(R.string.file_xieyi);
    }
}
