/*
 * Shows the activity_version_setting layout and nothing else; StartActivity opens it when privacy
 * consent is already stored.
 */
package cn.landevo.blueeye;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class VersionSetting extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_setting);


    }
}
