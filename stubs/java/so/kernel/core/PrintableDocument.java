/*
 * Stand-in for the ASYCUDA desktop framework (so.kernel.core): a document made
 * of printed pages; printing it writes its pages to the printer stand-in.
 */
package so.kernel.core;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;

public abstract class PrintableDocument {

    private Book book = new Book();

    /** Lays out the pages for a document. */
    public abstract void preparePrintedDocument(Document document, PageFormat pf);

    public String getJobName(Document document) {
        return document.getHumanName();
    }

    public Pageable getPageable() { return book; }

    public void append(PrintablePage page, PageFormat pf) {
        book.append(page, pf);
    }

    /** Starts a new job. */
    public void reset() {
        book = new Book();
    }
}
