package com.brineria.czyyyft.user;

import com.brineria.czyyyft.R;

/**
 * The privacy policy, as the server holds it.
 */
public class UserYinsiActivity extends ServerPageActivity {

    @Override
    public String pageTitle() {
        return "用户隐私政策";
    }

    @Override
    public String pageFile() {
        return getString(R.string.file_yinsi);
    }
}
