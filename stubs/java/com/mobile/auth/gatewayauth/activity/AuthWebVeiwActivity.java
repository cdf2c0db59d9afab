// Stand-in for the one-tap sign-in SDK (not served by any registry): its agreement page.
package com.mobile.auth.gatewayauth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.R;

/** A title bar (id authsdk_title_rl) with a return arrow and the agreement's name, over a WebView on its URL. */
public class AuthWebVeiwActivity extends Activity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout title = new RelativeLayout(this);
        title.setId(R.id.authsdk_title_rl);
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.authsdk_return_bg);
        back.setOnClickListener(v -> finish());
        title.addView(back);
        TextView name = new TextView(this);
        name.setText(getIntent().getStringExtra(EXTRA_NAME));
        name.setGravity(Gravity.CENTER);
        title.addView(name, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        root.addView(title);

        WebView web = new WebView(this);
        root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        web.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
