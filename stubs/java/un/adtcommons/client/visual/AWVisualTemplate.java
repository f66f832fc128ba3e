/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): the page template of
 * the project's screens.
 */
package un.adtcommons.client.visual;

public class AWVisualTemplate extends AbstractAWVisualTemplate {

    public AWVisualTemplate(String skinName, int width, int height) {
        super(skinName, width, height);
    }

    // ---- issue 9 (warehouse modules) ----------------------------------------
    /** The borders of the AW look: 0 label, 1 field, 2 field in error, 3 field with a warning, 4 focused field. */
    public static final java.util.List<javax.swing.border.Border> borders = java.util.List.of(
        javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2),
        javax.swing.BorderFactory.createLineBorder(new java.awt.Color(150, 150, 170)),
        javax.swing.BorderFactory.createLineBorder(java.awt.Color.RED, 2),
        javax.swing.BorderFactory.createLineBorder(java.awt.Color.ORANGE, 2),
        javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 153), 2));
}
