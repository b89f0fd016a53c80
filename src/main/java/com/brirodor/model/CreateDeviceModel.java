/*
 * Builds the request body for creating a device as a tree of objects: one Data holding fixed
 * settings, a Media with audio and video codec lists, and a Sip block. Every value except the
 * device name and the SIP username and password is fixed in a constructor, so a caller creates the
 * model and fills just those three through setters before mapping it to JSON.
 */
package com.brirodor.model;

/**
 * Object to perform JSON Object mapping when request Create Device
 */
public class CreateDeviceModel {

    /**
     * Created along with the outer object, so data, media and sip are never null; the nested
     * classes are inner classes and need this enclosing instance.
     */
    public final Data data = new Data();


    /**
     * inner class {@link Data}
     */
    public class Data{

        public final Boolean enabled;
        public final String device_type;
        /**
         * Stays null until setName is called; the other Data fields are final and set once in the
         * constructor.
         */
        private String name;
        public final Media media;
        public final Sip sip;

        public Data() {
            enabled = true;
            device_type = "softphone";
            media = new Media();
            sip = new Sip();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    /**
     * inner class {@link Sip}
     */
    public class Sip {

        private String username;
        private String password;
        public final int expire_seconds;
        public final String invite_format;
        public final String method;

        public Sip() {
            expire_seconds = 360;
            invite_format = "contact";
            method = "password";
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * inner class {@link Media}
     */
    public class Media {

        public final Audio audio;

        public final Video video;

        public Media() {
            audio = new Audio();
            video = new Video();
        }
    }

    /**
     * inner class {@link Video}
     */
    public class Video {

        public final String[] codecs;

        public Video() {
            codecs = new String[]{"VP8"};
        }
    }


    /**
     * inner class {@link Audio}
     */
    public class Audio {

        public final String[] codecs;

        public Audio() {
            codecs = new String[]{"PCMU", "PCMA"};
        }
    }

}
