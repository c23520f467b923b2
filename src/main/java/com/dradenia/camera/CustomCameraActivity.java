package com.dradenia.camera;

/** The camera screen for devices without a back camera; it takes the photo the same way. */
public class CustomCameraActivity extends EDCameraActivity {
}
