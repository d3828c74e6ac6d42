package cn.oblenex.voicefriend.common;

/**
 * Marks the classes that speak to the API server; the request types are written as numbers where
 * they are used.
 */
public interface ApiConstants {
}
