/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): the page template of
 * the project's screens.
 */
package un.adtcommons.client.visual;

public class AWVisualTemplate extends AbstractAWVisualTemplate {

    public AWVisualTemplate(String skinName, int width, int height) {
        super(skinName, width, height);
    }

    public AWVisualTemplate(String[] skins, int width, int height, boolean scrollable, String[] stampNames, java.awt.Rectangle[] stampRects) {
        super(skins, width, height, scrollable, stampNames, stampRects);
    }
}
