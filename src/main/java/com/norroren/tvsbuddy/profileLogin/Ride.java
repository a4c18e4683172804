/*
 * Plain holder that pairs a ride's image name with its display name, accessed only through its
 * getters and setters.
 */
package com.norroren.tvsbuddy.profileLogin;

public class Ride{


   private String imgName;
   private String rideName;

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getRideName() {
        return rideName;
    }

    public void setRideName(String rideName) {
        this.rideName = rideName;
    }
}
