/* Stand-in for Google Play Services' People results: a buffer of the people a load found. */
package com.google.android.gms.plus;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play Services, where these types are interfaces filled by a load, here they are plain
 * classes built directly, and a result's buffer holds at most one person, none for null.
 */
public final class People {

    private People() {
    }

    public static class LoadPeopleResult {
        private final PersonBuffer mPersonBuffer;

        public LoadPeopleResult(Person person) {
            mPersonBuffer = new PersonBuffer(person);
        }

        public PersonBuffer getPersonBuffer() {
            return mPersonBuffer;
        }
    }

    public static class PersonBuffer {
        private final List<Person> mPeople = new ArrayList<Person>();

        PersonBuffer(Person person) {
            if (person != null) {
                mPeople.add(person);
            }
        }

        /** Null past the end, as the app's caller catches a NullPointerException for no person. */
        public Person get(int position) {
            return position < mPeople.size() ? mPeople.get(position) : null;
        }
    }

    public static class Person {
        private final String mId;
        private final String mDisplayName;
        private final Image mImage;

        public Person(String id, String displayName, String imageUrl) {
            mId = id;
            mDisplayName = displayName;
            mImage = new Image(imageUrl);
        }

        public String getId() {
            return mId;
        }

        public String getDisplayName() {
            return mDisplayName;
        }

        public Image getImage() {
            return mImage;
        }
    }

    public static class Image {
        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }
}
