package com.brineria.czyyyft.user;

import com.brineria.czyyyft.R;

/**
 * About us, as the server holds it.
 */
public class AboutUsActivity extends ServerPageActivity {

    @Override
    public String pageTitle() {
        return "关于我们";
    }

    @Override
    public String pageFile() {
        return getString(R.string.file_about);
    }
}
