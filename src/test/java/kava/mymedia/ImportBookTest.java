/*
 * Writes small FB2 files into a temporary folder and parses them with ImportBook.fetch. The first
 * test checks the title, the joined author name, the annotation paragraphs run together and the
 * first binary element as Base64 cover data. The second covers books with no author and with no
 * title-info at all, where the fields fall back to empty strings instead of null.
 */
package kava.mymedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportBookTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsTitleAuthorAnnotationAndCover() throws Exception {
        // Five known bytes are embedded as Base64, so the decoded cover can be compared byte for
        // byte.
        byte[] cover = {1, 2, 3, 4, 5};
        File fb2 = folder.newFile("book.fb2");
        FileWriter writer = new FileWriter(fb2);
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<FictionBook xmlns:l=\"http://www.w3.org/1999/xlink\"><description><title-info>"
                + "<author><first-name>Ivan</first-name><last-name>Turgenev</last-name></author>"
                + "<book-title>Fathers and Sons</book-title>"
                + "<annotation><p>A novel </p><p>of two generations.</p></annotation>"
                + "</title-info></description><body><section><p>Text</p></section></body>"
                + "<binary id=\"cover.jpg\" content-type=\"image/jpeg\">" + Base64.encodeToString(cover, Base64.NO_WRAP) + "</binary>"
                + "</FictionBook>");
        writer.close();

        ImportBook.FictionBook book = new ImportBook().fetch(fb2.getPath());

        assertEquals("Fathers and Sons", book.getDescription().getBookTitle());
        // The double space shows that the author name joins its parts with separators even where a
        // part is absent, as the bare "  " of the author-less book below confirms.
        assertEquals("Ivan  Turgenev", book.getDescription().getAuthorName());
        // The two p elements are joined with nothing between them, so the trailing space inside
        // the first one supplies the gap between words.
        assertEquals("A novel of two generations.", book.getDescription().getAnnotation());
        // get(0) is the first binary element; its text must decode back to the same five bytes.
        assertArrayEquals(cover, Base64.decode(book.getCover().get(0).toString(), Base64.DEFAULT));
    }

    @Test
    public void readsBooksWithoutAuthorOrTitleInfo() throws Exception {
        File fb2 = folder.newFile("anonymous.fb2");
        FileWriter writer = new FileWriter(fb2);
        writer.write("<FictionBook><description><title-info><book-title>Anonymous</book-title></title-info>"
                + "</description></FictionBook>");
        writer.close();
        ImportBook.Description anonymous = new ImportBook().fetch(fb2.getPath()).getDescription();
        assertEquals("Anonymous", anonymous.getBookTitle());
        // With no author element the name is still two spaces, not empty and not null.
        assertEquals("  ", anonymous.getAuthorName());

        fb2 = folder.newFile("bare.fb2");
        writer = new FileWriter(fb2);
        writer.write("<FictionBook><description/></FictionBook>");
        writer.close();
        ImportBook.Description bare = new ImportBook().fetch(fb2.getPath()).getDescription();
        // With an empty description, toString shows title and annotation as empty strings rather
        // than null.
        assertEquals("Description{title='', annotation='', author='  '}", bare.toString());
    }
}
