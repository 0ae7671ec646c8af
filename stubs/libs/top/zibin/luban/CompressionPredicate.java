/*
 * Stand-in for the Luban library, which no registry serves: true when the image at a path is to
 * be compressed.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
