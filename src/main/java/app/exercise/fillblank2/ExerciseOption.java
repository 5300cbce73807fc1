/*
 * Holds an option's index and text, with analysis and answer fields that have no accessors.
 */
package app.exercise.fillblank2;

public class ExerciseOption {
    public int index;
    public String text;

    public String analysis;
    public String answer;

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setText(String text) {
        this.text = text;
    }
}
