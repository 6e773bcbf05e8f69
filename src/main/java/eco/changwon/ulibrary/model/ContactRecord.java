/*
 * Mutable holder for one menu entry, made of seven independent string properties. Each has a plain
 * getter and setter with no validation, conversion or default, so every field stays null until it
 * is set.
 */
package eco.changwon.ulibrary.model;

public class ContactRecord {
    private String menuDescription;
    private String menuUseParents;
    /**
     * Held as text rather than as a boolean; this class neither parses nor checks its value.
     */
    private String menuFavorite;
    /**
     * Nothing here enforces that ids are unique or non-null.
     */
    private String menuId;
    private String menuIconNameQuick;
    private String menuIconName;
    private String menuName;

    public String getMenuDescription() {
        return menuDescription;
    }

    public void setMenuDescription(String menuDescription) {
        this.menuDescription = menuDescription;
    }

    public String getMenuFavorite() {
        return menuFavorite;
    }

    public void setMenuFavorite(String menuFavorite) {
        this.menuFavorite = menuFavorite;
    }

    public String getMenuIconName() {
        return menuIconName;
    }

    public void setMenuIconName(String menuIconName) {
        this.menuIconName = menuIconName;
    }

    public String getMenuIconNameQuick() {
        return menuIconNameQuick;
    }

    public void setMenuIconNameQuick(String menuIconNameQuick) {
        this.menuIconNameQuick = menuIconNameQuick;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuUseParents() {
        return menuUseParents;
    }

    public void setMenuUseParents(String menuUseParents) {
        this.menuUseParents = menuUseParents;
    }
}
