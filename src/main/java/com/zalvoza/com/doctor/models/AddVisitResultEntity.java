/*
 * A response model that adds a list of image entries to the result and error fields inherited from
 * ResponseCommon. toString prints all three. The nested PictureResponse pairs an original name
 * with a new name and has its own accessors.
 */
package com.zalvoza.com.doctor.models;

import java.util.ArrayList;

public class AddVisitResultEntity extends ResponseCommon {
    private ArrayList<ResponseEntity> arrImgs;

    @Override
    public String toString() {
        // Every value is wrapped in quotes, so a missing list prints as 'null', and a present one
        // prints through ArrayList.toString inside the quotes.
        return "AddVisitResultEntity{" +
                "result='" + result + '\'' +
                ", error='" + error + '\'' +
                ", arrImgs='" + arrImgs + '\'' +
                '}';
    }

    public ArrayList<ResponseEntity> getArrImgs() {
        return arrImgs;
    }

    public void setArrImgs(ArrayList<ResponseEntity> arrImgs) {
        this.arrImgs = arrImgs;
    }



    /**
     * PictureResponse is an inner class, not a static one, so creating one needs an enclosing
     * AddVisitResultEntity instance.
     */
    public class PictureResponse{
        private  String original_name;
        private  String new_name;

        @Override
        public String toString() {
            return "PictureResponse{" +
                    "original_name='" + original_name + '\'' +
                    ", new_name='" + new_name + '\'' +
                    '}';
        }

        public String getOriginal_name() {
            return original_name;
        }

        public void setOriginal_name(String original_name) {
            this.original_name = original_name;
        }

        public String getNew_name() {
            return new_name;
        }

        public void setNew_name(String new_name) {
            this.new_name = new_name;
        }
    }
}
