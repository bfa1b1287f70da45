package com.pelteza.splash;

import com.pelteza.presenters.BasePresenter;

public class SplashScreenPresenter extends BasePresenter {
   SplashScreenView view;
}
