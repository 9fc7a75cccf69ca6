/*
 * Picks the first screen on launch from a stored privacy-consent flag. If the AGREE flag in the
 * "file" preferences is already true, it opens VersionSetting. Otherwise PravicyCheck shows a
 * non-cancelable dialog with privacy.txt from assets, and when that dialog is dismissed a new
 * thread opens SartMainActivity and finishes this activity. onClickAgree dismisses the dialog and
 * saves the flag, while onClickDisagree ends the process.
 */
package cn.landevo.blueeye;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StartActivity extends AppCompatActivity {

    /**
     * Assigned only by showPrivacy, so it stays null when consent was already stored.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        //Check隐私条例是否同意了
        if (PravicyCheck()) {

            //同意了
            //移动到定制号配置界面
            Intent intentUseTerm = new Intent(this.getApplicationContext(), VersionSetting.class);
            // Unlike the other branch, this one does not call finish, so StartActivity stays on
            // the back stack below VersionSetting.
            startActivity(intentUseTerm);

        } else {
            //没有同意
            Thread temp = new Thread() {
                // Runs after the consent dialog is dismissed; dialog is non-null there only
                // because PravicyCheck already called showPrivacy before the listener is attached.
                public void run() {
                    try {
                        //进入主页面
                        Intent tiao = new Intent(getApplicationContext(), SartMainActivity.class);
                        startActivity(tiao);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            //同意后进入主页面
            dialog.setOnDismissListener(d -> temp.start());
        }
    }

    /**
     * Defaults to false when the flag was never saved, and shows the dialog as a side effect in
     * that case; the return value reflects consent stored earlier, not the answer to the dialog
     * just shown.
     */
    public Boolean PravicyCheck() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("file", Context.MODE_PRIVATE);
        Boolean choice = sharedPreferences.getBoolean("AGREE", false);

        if (!choice) {
            showPrivacy("privacy.txt");
        }

        return choice;
    }

    //初始化Assets中的用户条款消息
    public String initAssets(String name) {
        // Stays null if the asset cannot be opened; try-with-resources closes the stream after
        // reading in either case.
        String agreeMsg = null;
        try (InputStream is = getAssets().open(name)) {
            agreeMsg = getString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return agreeMsg;
    }

    //用户选择同意
    public void onClickAgree(View view) {
        // Dismissing first fires the listener set in onCreate, which opens SartMainActivity; apply
        // then saves the flag so the next launch skips the dialog.
        dialog.dismiss();

        //设置文件操作，并保存布尔值true
        SharedPreferences preferences = getSharedPreferences("file", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("AGREE", true);
        editor.apply();
    }

    //用户选择不同意
    public void onClickDisagree(View view) {
        // Ends the whole process without saving anything, so the dialog appears again on the next
        // launch.
        System.exit(0);
    }

    //展示隐私协议弹框
    public void showPrivacy(String strPrivacy) {
        String textAgree = initAssets(strPrivacy);
        View dstView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        TextView tvTitle = dstView.findViewById(R.id.tv_title);
        tvTitle.setText("隐私政策授权提示");
        TextView tvContent = dstView.findViewById(R.id.tv_content);
        tvContent.setText(textAgree);
        dialog = new AlertDialog.Builder(this).setView(dstView).show();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        //设置宽度为屏宽的4/5
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // For a 1080 by 2340 screen this gives a window 864 pixels wide, and the height below
        // becomes 1170.
        wlp.width = screenWidth * 4 / 5;


        //设置自己想要的大小
        wlp.height = screenHeight * 1 / 2;

        // With back and outside touches ignored, the dialog can only be closed through the agree
        // or disagree handlers.
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(wlp);

        // A transparent window background lets the inflated view's own background show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    //通过IO流转换为字符串，读取本地保存的txt文件

    /**
     * 将输入流的inputstream读取成字符串string
     */
    public static String getString(InputStream is) {

        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each line is rejoined with a newline, so CRLF endings become a plain newline and a
        // trailing newline is always added; the stream is left open for the caller to close.
        BufferedReader br = new BufferedReader(isr);
        String line;
        StringBuffer sb = new StringBuffer("");
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}
