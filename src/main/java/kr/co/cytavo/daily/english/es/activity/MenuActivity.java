package kr.co.cytavo.daily.english.es.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.cytavo.daily.english.es.R;

/**
 * Only sets the activity_menu layout; no further setup happens here.
 */
public final class MenuActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
    }

}
