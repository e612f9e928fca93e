// Part of the game-server stand-in (see ZmServer): the chat word lists. It keeps each list (name
// game_chat_lib; type 4 of project 0 is the common list, type 5 of a game's project id is that
// game's) with its words and update time. When a login finishes it pushes their index (0x536); the
// client asks (0x537) for each list newer than its own copy, which goes in phases: 0 the number of
// words, 1 the words (a JSON array a part), 2 the list's update time.
package zmserver;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class WordArea {
    static final String NAME = "game_chat_lib";
    /** Words a phase-1 part carries at most. */
    static final int PART = 100;

    private static final class WordList {
        final int type;
        final int proId;
        final List<String> words = new ArrayList<>();
        int updateTime = LoginArea.now();

        WordList(int type, int proId, List<String> words) {
            this.type = type;
            this.proId = proId;
            this.words.addAll(words);
        }
    }

    private final List<WordList> lists = new ArrayList<>();

    WordArea(ZmServer server) {
        lists.add(new WordList(4, 0, List.of("cheatcode", "goldseller")));
        lists.add(new WordList(5, AchievementArea.GAME_ID, List.of("dragonfire")));
        server.loginListeners.add(link -> {
            NodeChannel.Frame index = new NodeChannel.Frame(0x536).u16(lists.size());
            for (WordList list : lists) {
                index.str(NAME).u8(list.type).i32(list.proId).i32(list.updateTime);
            }
            link.send(index);
        });
        server.on(0x537, (link, body) -> {
            String name = body.readGbkString();
            int type = body.readByte();
            int proId = body.readInt();
            WordList list = find(name, type, proId);
            if (list == null) {
                ZmServer.say("no word list " + name + " " + type + " " + proId);
                return;
            }
            link.send(new NodeChannel.Frame(0x537).u8(0).str(name).u8(type).i32(proId).i32(list.words.size()));
            for (int i = 0; i < list.words.size(); i += PART) {
                JSONArray part = new JSONArray(list.words.subList(i, Math.min(i + PART, list.words.size())));
                link.send(new NodeChannel.Frame(0x537).u8(1).str(name).u8(type).i32(proId).str(part.toString()));
            }
            link.send(new NodeChannel.Frame(0x537).u8(2).str(name).u8(type).i32(proId).i32(list.updateTime));
        });
    }

    private WordList find(String name, int type, int proId) {
        for (WordList list : lists) {
            if (NAME.equals(name) && list.type == type && list.proId == proId) {
                return list;
            }
        }
        return null;
    }
}
