/*
 * Copies the class files out of Android library archives into a plain folder for a Java class
 * path. main picks each .aar in the first folder and hands its classes.jar and libs jars to
 * unpack, which streams every file entry under the second folder.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: unpacks the classes.jar and libs/*.jar of every AAR in a folder into a class folder,
 * since Maven puts no AAR on a class path. Usage: java AarClasses.java AAR_FOLDER CLASS_FOLDER
 */
public class AarClasses {
  public static void main(String[] args) throws IOException {
    File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
    if (aars == null) {
      return;
    }
    Path out = Path.of(args[1]);
    for (File aar : aars) {
      try (ZipFile zip = new ZipFile(aar)) {
        for (ZipEntry jar : Collections.list(zip.entries())) {
          String name = jar.getName();
          // && binds tighter than ||, so this matches classes.jar, or any .jar under libs/.
          if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
            unpack(zip.getInputStream(jar), out);
          }
        }
      }
    }
  }

  private static void unpack(InputStream jar, Path out) throws IOException {
    try (ZipInputStream in = new ZipInputStream(jar)) {
      for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
        if (!entry.isDirectory()) {
          Path target = out.resolve(entry.getName());
          Files.createDirectories(target.getParent());
          // A later jar's file at the same path overwrites the earlier one, and copying stops at
          // the end of the current entry.
          Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
