/*
 * Writes the given files into one zip archive, each named by its grandparent folder and its file
 * name. Missing paths are skipped.
 */
package com.dm.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    /**
     * Zips those of the files that exist into destination; writes nothing when none exists.
     */
    public static void zipFiles(String[] files, String destination) {
        boolean any = false;
        for (String file : files) {
            // This first pass ensures that no empty archive is created when none of the paths
            // exist.
            any |= new File(file).isFile();
        }
        if (!any) {
            return;
        }
        // The destination must include a directory part; otherwise getParentFile is null and this
        // line throws before the try.
        new File(destination).getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(destination))) {
            for (String file : files) {
                File source = new File(file);
                if (source.isFile()) {
                    // For example, ".../FirstService/<day>/record_log.txt" becomes
                    // "FirstService/record_log.txt". Two files with the same folder and name from
                    // different days produce a duplicate entry, which throws ZipException; the
                    // catch then ends the archive early.
                    zip.putNextEntry(new ZipEntry(source.getParentFile().getParentFile().getName() + "/" + source.getName()));
                    zip.write(Files.readAllBytes(source.toPath()));
                    zip.closeEntry();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
