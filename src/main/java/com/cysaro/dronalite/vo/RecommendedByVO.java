/*
 * Holds one recommender's name and profile picture url, both fixed at construction; DataVO builds
 * these from recommended_by entries and bindCard shows at most two.
 */
package com.cysaro.dronalite.vo;

//A user who recommended a content
public class RecommendedByVO {

    private final String recomm_user_name;
    private final String recomm_user_profile_url;

    public RecommendedByVO(String recomm_user_name, String recomm_user_profile_url) {
        this.recomm_user_name = recomm_user_name;
        this.recomm_user_profile_url = recomm_user_profile_url;
    }

    public String getRecomm_user_name() {
        return recomm_user_name;
    }

    public String getRecomm_user_profile_url() {
        return recomm_user_profile_url;
    }
}
