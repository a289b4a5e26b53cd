package com.valtebex.mervyn.fragmentcallback;

import com.valtebex.mervyn.database_questions.OptionValue;

/**
 * What a question page tells its host: the option the player picked.
 */
public interface QuestionFragmentCallBack {
    void notifyActivityWhichChosenOptionValue(OptionValue optionValue);
}
