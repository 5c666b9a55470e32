package secrets;

/**
 * Handed to the tracker database. No encrypting SQLite is in the build, so the database is plain
 * and no secret is read from here.
 */
public final class SecretsManager {
}
