/*
 * Declares a getter and setter for every stored property of a clip: its id, board, issue and page
 * numbers, timestamps, title and description, sync state, geometry, image links, owner, share link
 * and paging strings. Each realmGet$x is paired with a realmSet$x of the same type, so a property
 * added to one needs the other too.
 */
package io.realm;

import com.soldador.datastore.users.UserRealm;

public interface ClipRealmRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public int realmGet$boardId();
    public void realmSet$boardId(int value);
    public long realmGet$createdAt();
    public void realmSet$createdAt(long value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public int realmGet$issueId();
    public void realmSet$issueId(int value);
    public int realmGet$page();
    public void realmSet$page(int value);
    public int realmGet$synchState();
    public void realmSet$synchState(int value);
    public double realmGet$ratio();
    public void realmSet$ratio(double value);
    public double realmGet$clipRatio();
    public void realmSet$clipRatio(double value);
    /**
     * The start and end coordinates are doubles, as are ratio and clipRatio; the interface fixes
     * no units or range for them.
     */
    public double realmGet$startX();
    public void realmSet$startX(double value);
    public double realmGet$startY();
    public void realmSet$startY(double value);
    public double realmGet$endX();
    public void realmSet$endX(double value);
    public double realmGet$endY();
    public void realmSet$endY(double value);
    public String realmGet$thumbImage();
    public void realmSet$thumbImage(String value);
    public String realmGet$mediumImage();
    public void realmSet$mediumImage(String value);
    public String realmGet$hqImage();
    public void realmSet$hqImage(String value);
    public String realmGet$cover();
    public void realmSet$cover(String value);
    /**
     * The owner is held as a UserRealm object rather than an id, unlike boardId and issueId, which
     * are plain ints.
     */
    public UserRealm realmGet$user();
    public void realmSet$user(UserRealm value);
    public String realmGet$shareLink();
    public void realmSet$shareLink(String value);
    /**
     * currentPage and nextPage are Strings, while page is an int.
     */
    public String realmGet$currentPage();
    public void realmSet$currentPage(String value);
    public String realmGet$nextPage();
    public void realmSet$nextPage(String value);
}
