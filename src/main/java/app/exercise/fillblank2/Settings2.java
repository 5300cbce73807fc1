package app.exercise.fillblank2;

/**
 * Every setter discards its argument, so no setting is kept.
 */
public class Settings2 {
    public void setHost(String h) {
    }

    public void setToken(String t) {
    }

    public void setDebug(boolean b) {
    }
}
