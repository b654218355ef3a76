/*
 * Checks that FilesHelper.moveFilesTo leaves a file in its source folder when that file cannot be
 * written into the destination, rather than losing it. Robolectric runs the test, and the
 * TemporaryFolder rule makes and removes every folder it uses.
 */
package com.echo.keepwatch.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** FilesHelper moving a folder. */
@RunWith(RobolectricTestRunner.class)
public class FilesHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void movingAFolderWhoseFileCannotBeCopiedKeepsTheSource() throws Exception {
        File source = tmp.newFolder("from", "shows");
        File list = new File(source, "list.txt");
        Files.write(list.toPath(), new byte[]{1, 2, 3});
        File dest = tmp.newFolder("to");
        // A folder of the file's name already stands where the file would go.
        assertTrue(new File(dest, "shows/list.txt").mkdirs());

        // moveFilesTo has to return normally here, because any exception it throws fails the test.
        FilesHelper.moveFilesTo(source.getPath(), dest.getPath());
        assertTrue(list.isFile());
    }
}
