package com.mitabex;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The home screen type that FirebaseService keeps a reference to; nothing starts it.
 */
public class MainHomeFragmentActivity extends AppCompatActivity {
}
