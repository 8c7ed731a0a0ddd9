// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// Scoreboard: objectives, scores by holder name, teams and their members.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<String, Map<String, class_267>> scores = new LinkedHashMap<>();
    private final Map<String, class_268> teams = new LinkedHashMap<>();
    private final Map<String, class_268> teamByHolder = new LinkedHashMap<>();

    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    public class_266 method_1170(String name) {
        return objectives.get(name);
    }

    /** Creates the score (at 0) when the holder has none yet. */
    public class_267 method_1180(String holder, class_266 objective) {
        return scores.computeIfAbsent(holder, key -> new LinkedHashMap<>())
                .computeIfAbsent(objective.name(), key -> new class_267());
    }

    public class_266 addObjective(String name) {
        // Null on a duplicate here; Minecraft's addObjective throws instead.
        return objectives.putIfAbsent(name, new class_266(name)) == null ? objectives.get(name) : null;
    }

    /** The holder's score, or null when it has none. */
    public Integer score(String holder, String objective) {
        class_267 score = scores.getOrDefault(holder, Map.of()).get(objective);
        return score == null ? null : score.method_1126();
    }

    public Map<String, Map<String, class_267>> scores() {
        return scores;
    }

    public boolean resetScore(String holder, String objective) {
        Map<String, class_267> held = scores.get(holder);
        if (held == null) {
            return false;
        }
        return objective == null ? scores.remove(holder) != null : held.remove(objective) != null;
    }

    public class_268 addTeam(String name) {
        // Likewise null on a duplicate, where Minecraft throws.
        return teams.putIfAbsent(name, new class_268(name)) == null ? teams.get(name) : null;
    }

    public void addPlayerToTeam(String holder, class_268 team) {
        removePlayerFromTeam(holder);
        team.members.add(holder);
        teamByHolder.put(holder, team);
    }

    public boolean removePlayerFromTeam(String holder) {
        class_268 old = teamByHolder.remove(holder);
        return old != null && old.members.remove(holder);
    }

    public class_268 getPlayerTeam(String holder) {
        return teamByHolder.get(holder);
    }
}
