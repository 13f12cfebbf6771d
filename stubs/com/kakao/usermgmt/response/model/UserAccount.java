// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): a user's account details,
// and which of them still need the user's agreement.
package com.kakao.usermgmt.response.model;

public class UserAccount {

    public enum Gender { FEMALE, MALE, OTHER }

    public static class AgeRange {
        private final String range;

        public AgeRange(String range) {
            this.range = range;
        }

        public String getValue() {
            return range;
        }
    }

    private final AgeRange ageRange;
    private final String birthday;
    private final Gender gender;
    private final boolean emailNeedsAgreement;
    private final boolean ageRangeNeedsAgreement;
    private final boolean birthdayNeedsAgreement;
    private final boolean genderNeedsAgreement;

    /**
     * Takes plain values here; the Kakao SDK reads the account from the JSON of the user-info
     * reply.
     */
    public UserAccount(AgeRange ageRange, String birthday, Gender gender, boolean emailNeedsAgreement,
             boolean ageRangeNeedsAgreement, boolean birthdayNeedsAgreement, boolean genderNeedsAgreement) {
        this.ageRange = ageRange;
        this.birthday = birthday;
        this.gender = gender;
        this.emailNeedsAgreement = emailNeedsAgreement;
        this.ageRangeNeedsAgreement = ageRangeNeedsAgreement;
        this.birthdayNeedsAgreement = birthdayNeedsAgreement;
        this.genderNeedsAgreement = genderNeedsAgreement;
    }

    public AgeRange getAgeRange() {
        return ageRange;
    }

    public String getBirthday() {
        return birthday;
    }

    public Gender getGender() {
        return gender;
    }

    public boolean needsScopeAccountEmail() {
        return emailNeedsAgreement;
    }

    public boolean needsScopeAgeRange() {
        return ageRangeNeedsAgreement;
    }

    public boolean needsScopeBirthday() {
        return birthdayNeedsAgreement;
    }

    public boolean needsScopeGender() {
        return genderNeedsAgreement;
    }
}
