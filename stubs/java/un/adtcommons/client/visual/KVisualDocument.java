/*
 * Stand-in for the ASYCUDA AW framework (un.adtcommons): the visual document
 * of the project's binders.
 */
package un.adtcommons.client.visual;

public class KVisualDocument extends so.kernel.client.KVisualDocument {

    private un.adtcommons.visual.ProgressBar progressBar = un.adtcommons.visual.ClientProgressBarFactory.getInstance();
    { getContentPane().add(progressBar, java.awt.BorderLayout.SOUTH); }
    public un.adtcommons.visual.ProgressBar getProgressBar() { return progressBar; }
    public void setProgressBar(un.adtcommons.visual.ProgressBar p) { getContentPane().remove(progressBar); progressBar = p; getContentPane().add(p, java.awt.BorderLayout.SOUTH); }
}
