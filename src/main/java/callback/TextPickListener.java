package callback;

/** A screen that takes a text another screen picked (the bubble chat sends it). */
public interface TextPickListener {
    void onTextPicked(String text);
}
