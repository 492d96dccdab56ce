/*
 * Immutable value object bundling an int icon, a name and a keyword string. Equality, hashing and
 * the text form all derive from those three fields, so two instances built from the same values
 * compare equal and hash alike.
 */
package com.sollelix.astro.utils.prefs;

import java.util.Objects;

public final class CurrentPlanet {

    private final int planetIcon;
    private final String planetName;
    private final String planetKeyWords;

    public CurrentPlanet(int planetIcon, String planetName, String planetKeyWords) {
        this.planetIcon = planetIcon;
        this.planetName = planetName;
        this.planetKeyWords = planetKeyWords;
    }

    public final int getPlanetIcon() {
        return planetIcon;
    }

    public final String getPlanetKeyWords() {
        return planetKeyWords;
    }

    public final String getPlanetName() {
        return planetName;
    }

    @Override
    public boolean equals(Object o) {
        // Returns true either for the same reference or for another CurrentPlanet whose three
        // fields all match. Null names or keywords count as equal to each other through
        // Objects.equals.
        if (this != o) {
            if (o instanceof CurrentPlanet) {
                CurrentPlanet other = (CurrentPlanet) o;
                if (planetIcon == other.planetIcon
                        && Objects.equals(planetName, other.planetName)
                        && Objects.equals(planetKeyWords, other.planetKeyWords)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields as ((icon*31)+nameHash)*31+keywordsHash, with null treated as 0. For
        // example, icon 2 with both strings null gives (62+0)*31+0 = 1922.
        int result = planetIcon * 31;
        result = (result + (planetName != null ? planetName.hashCode() : 0)) * 31;
        return result + (planetKeyWords != null ? planetKeyWords.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CurrentPlanet(planetIcon=" + planetIcon + ", planetName=" + planetName
                + ", planetKeyWords=" + planetKeyWords + ")";
    }
}
