// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): a user's account details,
// and which of them still need the user's agreement.
package com.kakao.usermgmt.response.model;

public class c {

    public enum Gender { FEMALE, MALE, OTHER }

    public static class AgeRange {
        private final String range;

        public AgeRange(String range) {
            this.range = range;
        }

        public String a() {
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

    public c(AgeRange ageRange, String birthday, Gender gender, boolean emailNeedsAgreement,
             boolean ageRangeNeedsAgreement, boolean birthdayNeedsAgreement, boolean genderNeedsAgreement) {
        this.ageRange = ageRange;
        this.birthday = birthday;
        this.gender = gender;
        this.emailNeedsAgreement = emailNeedsAgreement;
        this.ageRangeNeedsAgreement = ageRangeNeedsAgreement;
        this.birthdayNeedsAgreement = birthdayNeedsAgreement;
        this.genderNeedsAgreement = genderNeedsAgreement;
    }

    public AgeRange a() {
        return ageRange;
    }

    public String b() {
        return birthday;
    }

    public Gender c() {
        return gender;
    }

    public boolean d() {
        return emailNeedsAgreement;
    }

    public boolean e() {
        return ageRangeNeedsAgreement;
    }

    public boolean f() {
        return birthdayNeedsAgreement;
    }

    public boolean g() {
        return genderNeedsAgreement;
    }
}
