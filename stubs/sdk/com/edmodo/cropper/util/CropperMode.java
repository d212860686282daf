// Stand-in for the cropper fork's CropperMode: Custom crops the whole image; Ratio and Fixed crop a
// rectangle of the view's aspect ratio (this stand-in moves that rectangle but does not resize it).
package com.edmodo.cropper.util;

public enum CropperMode {
	Custom, Ratio, Fixed
}
