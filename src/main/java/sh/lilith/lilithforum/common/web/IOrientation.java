package sh.lilith.lilithforum.common.web;

/** The forum screen's orientation (ActivityInfo.SCREEN_ORIENTATION_* values). */
public interface IOrientation {
    int getCurrentOrientation();

    void setForumOrientation(int screenOrientation);
}
