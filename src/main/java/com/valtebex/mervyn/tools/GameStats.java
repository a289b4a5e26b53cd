/*
 * Tracks one game's answer streaks and lives, and can be passed between Android components as a
 * Parcelable. incrementSequence and reinitializeSequenceOfRightAnswer keep the current streak, the
 * longest streak and the total of right answers in step, while lives are changed one at a time.
 * The parcel constructor reads the four ints in the order writeToParcel writes them.
 */
package com.valtebex.mervyn.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.valtebex.mervyn.constant.Constant;

public class GameStats implements Parcelable{
    int     sequenceOfRightAnswer = 0;
    int     longuestSequence = 0;
    int     rightAnswerCounter = 0;
    /**
     * The no-argument constructor starts with this value; the int constructor overrides it.
     */
    int     remainingLifes = Constant.NUMBER_OF_LIFES_AT_START;

    public GameStats()              {}
    public GameStats (int lifes)    {
        this.remainingLifes = lifes;
    }

    public void reinitializeSequenceOfRightAnswer()     {
        this.sequenceOfRightAnswer = 0;
    }
    /**
     * Counts a right answer and extends the current streak, raising the longest streak when it is
     * passed: streak 3 and longest 3 become 4 and 4, while streak 1 and longest 5 become 2 and 5.
     */
    public void incrementSequence()                     {
        this.rightAnswerCounter++;
        this.sequenceOfRightAnswer++;
        if (this.sequenceOfRightAnswer > this.longuestSequence)
            this.longuestSequence = this.sequenceOfRightAnswer;
    }
    public void incrementLifes()                        {this.remainingLifes++;}
    /**
     * No lower bound is applied, so lives can go below zero.
     */
    public void decrementLifes()                        {this.remainingLifes--;}

    public int getSequenceOfRightAnswer() {
        return sequenceOfRightAnswer;
    }

    public void setSequenceOfRightAnswer(int sequenceOfRightAnswer) {
        this.sequenceOfRightAnswer = sequenceOfRightAnswer;
    }

    public int getLonguestSequence() {
        return longuestSequence;
    }

    public void setLonguestSequence(int longuestSequence) {
        this.longuestSequence = longuestSequence;
    }

    public int getRightAnswerCounter() {
        return rightAnswerCounter;
    }

    public void setRightAnswerCounter(int rightAnswerCounter) {
        this.rightAnswerCounter = rightAnswerCounter;
    }

    public int getRemainingLifes() {
        return remainingLifes;
    }

    public void setRemainingLifes(int remainingLifes) {
        this.remainingLifes = remainingLifes;
    }


    /**
     * The order here defines the wire format; changing it without changing the Parcel constructor
     * swaps values on the receiving side.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(sequenceOfRightAnswer);
        out.writeInt(longuestSequence);
        out.writeInt(rightAnswerCounter);
        out.writeInt(remainingLifes);
    }

    //reconstruct object from parcel, reading in the same order as writeToParcel
    private GameStats(Parcel in){
        sequenceOfRightAnswer = in.readInt();
        longuestSequence = in.readInt();
        rightAnswerCounter = in.readInt();
        remainingLifes = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GameStats> CREATOR = new Parcelable.Creator<GameStats>(){

        @Override
        public GameStats createFromParcel(Parcel source) {
            return new GameStats(source);
        }

        @Override
        public GameStats[] newArray(int size) {
            //create array of specified size
            return new GameStats[size];
        }
    };
}
