/*
 * The outer class has no fields or methods; only its nested static classes carry data, and each
 * can be created without an outer instance. Every one of them is Serializable, AvatarsBeanX by
 * inheriting from AvatarsBean. Every field is a String that stays null until its setter runs.
 * DirectorsBean mirrors CastsBean field for field, with job in place of character.
 */
package com.echo.keepwatch.model;

import java.io.Serializable;

/**
 * Holder of the cast and staff beans kept on a title: a cast member with the role played, a
 * staff member with the job, each with an avatar in three sizes.
 */
public class DBMovieModel {

    /**
     * Serializable so that a MovieModel holding a list of these can be written with Java
     * serialization; its avatars field must then be Serializable as well, which AvatarsBean is.
     */
    public static class CastsBean implements Serializable {
        private String id;
        private String name;
        private String character;
        private AvatarsBean avatars;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCharacter() {
            return character;
        }

        public void setCharacter(String character) {
            this.character = character;
        }

        public AvatarsBean getAvatars() {
            return avatars;
        }

        public void setAvatars(AvatarsBean avatars) {
            this.avatars = avatars;
        }

        /**
         * Static, so DirectorsBean.AvatarsBeanX can extend it from outside CastsBean; the three
         * sizes are set independently, and none is filled in from another.
         */
        public static class AvatarsBean implements Serializable {
            private String small;
            private String large;
            private String medium;

            public String getSmall() {
                return small;
            }

            public void setSmall(String small) {
                this.small = small;
            }

            public String getLarge() {
                return large;
            }

            public void setLarge(String large) {
                this.large = large;
            }

            public String getMedium() {
                return medium;
            }

            public void setMedium(String medium) {
                this.medium = medium;
            }
        }
    }

    /**
     * Serializable for the same reason as CastsBean, since MovieModel also keeps a list of these.
     */
    public static class DirectorsBean implements Serializable {
        private String id;
        private String name;
        private String job;
        /**
         * Typed as AvatarsBeanX, which adds nothing to AvatarsBean, so setAvatars here rejects a
         * plain AvatarsBean even though the two hold the same data.
         */
        private AvatarsBeanX avatars;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getJob() {
            return job;
        }

        public void setJob(String job) {
            this.job = job;
        }

        public AvatarsBeanX getAvatars() {
            return avatars;
        }

        public void setAvatars(AvatarsBeanX avatars) {
            this.avatars = avatars;
        }

        /** The same avatar sizes as a cast member's. */
        public static class AvatarsBeanX extends CastsBean.AvatarsBean {
        }
    }
}
