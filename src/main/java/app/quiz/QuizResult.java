package app.quiz;

/**
 * A quiz score of a section: id and count name the section, as the server sends them.
 */
public class QuizResult {
    public String id;
    public String count;
    public String score;

    public String getId() {
        return id;
    }

    public String getCount() {
        return count;
    }

    public String getScore() {
        return score;
    }
}
