package com.dalvivo.myapplisample;

import com.dalvivo.actibook.application.AppApplication;

/**
 * The app's Application. The book, link and page-link lists it hands to the shelf screens are those
 * of AppApplication, which its onCreate makes reachable through AppApplication.getInstance().
 */
public class MyApplication extends AppApplication {
}
