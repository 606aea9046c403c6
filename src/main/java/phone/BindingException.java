package phone;

/** A phone number (the bound one or a contact's) that cannot be put in international form. */
public class BindingException extends Exception {
    public BindingException(String message) {
        super(message);
    }
}
