// Stand-in for RxGalleryFinal's ImageLoaderType; the stand-in picker shows no thumbnails, so it is not used.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    GLIDE
}
