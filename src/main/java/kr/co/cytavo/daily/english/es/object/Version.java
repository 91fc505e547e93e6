/*
 * Holds a version's number, name, hash and key as plain mutable fields. The empty constructor
 * leaves them at their defaults, with lastest false, to be filled in afterwards.
 */
package kr.co.cytavo.daily.english.es.object;

/**
 * A version of the app: this build's, from AppInfoHelper, or the version database's node, whose
 * lastest tells whether that version is the newest.
 */
public final class Version {
    public int code;
    public String name;
    public String hash;
    public String key;
    public boolean lastest;

    public Version() {
    }

    public Version(int code, String name, String hash, String key) {
        this.code = code;
        this.name = name;
        this.hash = hash;
        this.key = key;
    }
}
