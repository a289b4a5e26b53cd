package com.valtebex.mervyn.fragmentcallback;

/**
 * What the main menu asks of its host: each button opens one screen.
 */
public interface MainMenuFragmentCallBack {
    void startGame();

    void showScore();

    void goToContribution();

    void showSavedLocalities();
}
