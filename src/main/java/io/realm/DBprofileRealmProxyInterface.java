/*
 * Getter and setter pairs for a profile's id, name, avatar_url and email. age, gender and for_kids
 * use boxed Integer and Boolean types, so those three can hold null.
 */
package io.realm;

public interface DBprofileRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$avatar_url();
    public void realmSet$avatar_url(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public Integer realmGet$age();
    public void realmSet$age(Integer value);
    public Integer realmGet$gender();
    public void realmSet$gender(Integer value);
    public Boolean realmGet$for_kids();
    public void realmSet$for_kids(Boolean value);
}
