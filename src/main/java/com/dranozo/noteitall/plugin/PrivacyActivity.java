/*
 * Shows a consent screen that cannot be dismissed without a choice: its layout and views are found
 * by name through getIdentifier, outside touches are ignored, and the back key only shows a toast.
 * Agreeing stores true under KEY_PRIVACY_AGREED in the PREFS_NAME preferences and finishes.
 * Declining calls finishAffinity. PrivacyDialog reads the same flag to decide whether to launch
 * this screen, so both sides must keep using these constants.
 */
package com.dranozo.noteitall.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 隐私协议弹框Activity
 */
public class PrivacyActivity extends Activity {
    /**
     * Package-private so PrivacyDialog reads exactly the same preferences file and key.
     */
    static final String PREFS_NAME = "PrivacyDialogPrefs";
    static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each resource name must exist in the running app's package, because getIdentifier
        // returns 0 for a name it cannot find.
        int dialogLayoutId = getResources().getIdentifier("privacy_dialog_layout", "layout", getPackageName());
        int contentId = getResources().getIdentifier("privacy_content", "id", getPackageName());
        int privacyLinkId = getResources().getIdentifier("privacy_link", "id", getPackageName());
        int agreeButtonId = getResources().getIdentifier("agree_button", "id", getPackageName());
        int disagreeButtonId = getResources().getIdentifier("disagree_button", "id", getPackageName());

        // 设置布局
        setContentView(dialogLayoutId);

        // 禁止点击外部取消
        setFinishOnTouchOutside(false);

        // 获取视图组件
        TextView contentText = findViewById(contentId);
        TextView privacyLink = findViewById(privacyLinkId);
        Button agreeButton = findViewById(agreeButtonId);
        Button disagreeButton = findViewById(disagreeButtonId);

        // 设置隐私政策链接点击事件
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开隐私政策网页
                try {
                    // If no app handles this ACTION_VIEW intent, startActivity throws
                    // ActivityNotFoundException, which the catch turns into a short toast.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy.html"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    // 无法打开浏览器时提示
                    Toast.makeText(PrivacyActivity.this, "无法打开隐私政策", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // 同意按钮
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in this process already sees true.
                setPrivacyAgreed(true);
                finish(); // 关闭弹框，返回到主应用
            }
        });

        // 不同意按钮
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户不同意，直接退出应用
                finishAffinity(); // 结束所有Activity
            }
        });
    }

    /**
     * 设置用户是否同意隐私协议
     */
    private void setPrivacyAgreed(boolean agreed) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_PRIVACY_AGREED, agreed);
        editor.apply();
    }

    /**
     * 按下返回键时不允许返回，强制用户做出选择
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键，仅提示用户
        Toast.makeText(this, "请选择是否同意隐私政策", Toast.LENGTH_SHORT).show();
    }
}
