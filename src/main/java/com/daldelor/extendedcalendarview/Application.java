package com.daldelor.extendedcalendarview;

/**
 * Application base that the app's own Application class (utils.GlobalVariable) extends.
 */
public class Application extends android.app.Application {
}
