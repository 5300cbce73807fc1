package app.exercise.fillblank2;

/**
 * The setHost, setToken and setDebug setters discard their argument. The rest is one submitted
 * answer: the question id, the chosen answer and whether it was right.
 */
public class Settings2 {
    public String id;
    public String answer;
    public boolean right;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public void setHost(String h) {
    }

    public void setToken(String t) {
    }

    public void setDebug(boolean b) {
    }
}
