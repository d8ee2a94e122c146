package com.mitabex;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.mitabex.Widgets.FontTextView;

/**
 * Shows a page fetched from the server (terms, privacy policy, help): the title comes from the
 * "name" extra and the page (HTML) from the "content" extra.
 */
public class TermsAndConditions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        ((FontTextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("name"));
        String content = getIntent().getStringExtra("content");
        ((WebView) findViewById(R.id.webview)).loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
        findViewById(R.id.back_click).setOnClickListener(v -> onBackPressed());
    }
}
