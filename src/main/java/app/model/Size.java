/*
 * Immutable width and height pair with value equality, a matching hash and a text form such as
 * 1920x1080.
 */
package app.model;

public final class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        } else if(this == obj) {
            return true;
        } else {
            if(obj instanceof Size) {
                Size other = (Size)obj;
                if(this.width == other.width && this.height == other.height) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Swaps the two 16-bit halves of width before the XOR with height. For example, 1x2 gives
        // 65538 and 2x1 gives 131073, so swapped sizes hash differently.
        return this.height ^ (this.width >>> 16 | this.width << 16);
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }
}
