/*
 * An immutable credential holder with a mutable error code, built only through create(). A null
 * email or secret becomes an empty string, so isValid and the getters never see null.
 */
package login;

/**
 * One sign-in attempt of the start flow: an email and password (type 1) or a Google id token
 * (type 2). The status code is 0 until the backend has refused the attempt, then its error code.
 */
public class LoginRequest {
    public static final int TYPE_PASSWORD = 1;
    public static final int TYPE_GOOGLE = 2;

    private final String email;
    private final String secret;
    private final int type;
    private int statusCode = 0;

    private LoginRequest(String email, String secret, int type) {
        this.email = email != null ? email : "";
        this.secret = secret != null ? secret : "";
        this.type = type;
    }

    public static LoginRequest create(String email, String secret, int type) {
        return new LoginRequest(email, secret, type);
    }

    public boolean isValid() {
        // A secret is always required, and an email only when the type is not Google. A Google
        // attempt with a token and no email is valid; a password attempt without an email is not.
        return !secret.isEmpty() && (type == TYPE_GOOGLE || !email.isEmpty());
    }

    public String getEmail() {
        return email;
    }

    /** The password, or the Google id token for type 2. */
    public String getIdToken() {
        return secret;
    }

    public int getType() {
        return type;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
