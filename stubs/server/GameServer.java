// Stands in for the game's server (music-quiz.example, game-server.example, singasong.example):
// a plain in-memory HTTP server answering the calls in com.bradetor.singasong.service as they read them.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class GameServer {

	static class Player {
		String id, nickname, icon, timeTable = "{\"0\":0}";
		int coins, bombs, likes, pendingCoins, pendingBombs;
	}

	static class Game {
		String id, creator, player, turn = "creator sing", song;
		int round;
		long updateTime = now();
		Set<String> left = new HashSet<>();
	}

	static class Song {
		String id, name, playerId;
		int flowers;
		long time = now();
	}

	private static final String[][] LIBRARY = {
			{"Pop Hits", "Let It Go:3", "Hero:2", "Umbrella:4", "All Of Me:5"},
			{"Classics", "My Way:3", "Hotel California:6", "Yesterday Once More:8"},
			{"Kids Songs", "Jingle Bells:2", "Under The Sea:4", "Wheels On The Bus:5"}};

	private final Gson gson = new Gson();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, Game> games = new LinkedHashMap<>();
	private final Map<String, Song> hofSongs = new LinkedHashMap<>();
	private final Map<String, String> clips = new HashMap<>();
	private int nextId = 1;
	private HttpServer http;

	public static GameServer start(int port) {
		GameServer server = new GameServer();
		try {
			server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "game-server");
			t.setDaemon(true);
			return t;
		}));
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("game server on 127.0.0.1:" + server.port());
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		Object reply = "";
		try {
			// requests come through the proxy setting, so the URI is the whole address; the host is not looked at
			String path = exchange.getRequestURI().getRawPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (!path.startsWith("//"))
				code = 404;
			else
				synchronized (this) {
					String[] parts = path.substring(2).split("/", -1);
					for (int i = 0; i < parts.length; i++)
						parts[i] = URLDecoder.decode(parts[i].replace("+", "%2B"), StandardCharsets.UTF_8);
					reply = route(parts, body);
				}
			if (reply == null)
				code = 404;
			else if (reply instanceof Integer)
				code = (Integer) reply;
		} catch (RuntimeException e) {
			code = 400;
		}
		byte[] bytes = reply instanceof byte[] ? (byte[]) reply
				: reply instanceof String ? ((String) reply).getBytes(StandardCharsets.UTF_8)
				: reply instanceof Integer || reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		if (code == 204)
			exchange.sendResponseHeaders(204, -1);
		else {
			exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}

	/** Returns the reply: a String or byte[] as is, an Integer as a bare status, null for 404, else JSON. */
	private Object route(String[] p, String body) {
		String[] idAndPayload = body.split(":", 2);
		String caller = idAndPayload[0], payload = idAndPayload.length > 1 ? idAndPayload[1] : "";
		switch (p[0]) {
		case "get_time_stamp":
			return now() + "";
		case "online_game_init": {
			player(caller).timeTable = checkedTimeTable(payload, player(caller).timeTable);
			List<Map<String, String>> list = new ArrayList<>();
			for (Game game : games.values())
				if ((caller.equals(game.creator) || caller.equals(game.player)) && !game.left.contains(caller))
					list.add(gameJson(game));
			return list;
		}
		case "create_game": {
			player(caller);
			for (Game game : games.values())
				if (game.player == null && game.turn.equals("player guess") && game.left.isEmpty()
						&& !game.creator.equals(caller)) {
					game.player = caller;
					game.updateTime = now();
					return gameJson(game);
				}
			Game game = new Game();
			game.id = "" + nextId++;
			game.creator = caller;
			games.put(game.id, game);
			return gameJson(game);
		}
		case "receive": {
			// payload: name:coins:gameId:<Base64 clip>
			String[] parts = payload.split(":", 4);
			Game game = games.get(parts[2]);
			if (game == null)
				return null;
			Song song = new Song();
			song.id = "" + nextId++;
			song.playerId = caller;
			Map<String, String> json = new LinkedHashMap<>();
			json.put("id", song.id);
			json.put("name", parts[0]);
			json.put("coins", parts[1]);
			json.put("author", caller);
			clips.put(song.id, parts[3]);
			game.song = gson.toJson(json);
			String[] turn = game.turn.split(" ");
			if (turn[1].equals("sing"))
				game.turn = (turn[0].equals("creator") ? "player" : "creator") + " guess";
			game.updateTime = now();
			return 200;
		}
		case "load_music":
			return clips.get(p[1]);
		case "online_update_round": {
			Game game = games.get(p[1]);
			if (game == null)
				return null;
			game.round = Integer.parseInt(p[2]);
			game.turn = game.turn.replace(" guess", " sing");
			game.updateTime = now();
			return 200;
		}
		case "delete_game": {
			Game game = games.get(p[1]);
			if (game == null)
				return null;
			game.left.add(p[2]);
			if (game.player == null || game.left.contains(game.creator) && game.left.contains(game.player))
				games.remove(game.id);
			return 200;
		}
		case "get_library": {
			List<Map<String, Object>> libraries = new ArrayList<>();
			for (String[] library : LIBRARY) {
				Map<String, Object> json = new LinkedHashMap<>();
				json.put("name", library[0]);
				json.put("songs", Arrays.asList(library).subList(1, library.length));
				libraries.add(json);
			}
			return libraries;
		}
		case "add_coins": {
			// add_coins/<player>/<creator>/<coins>: the guesser is the side named by the turn of their latest game
			Game latest = null;
			for (Game game : games.values())
				if (p[1].equals(game.player) && p[2].equals(game.creator)
						&& (latest == null || game.updateTime >= latest.updateTime))
					latest = game;
			if (latest == null)
				return null;
			Player guesser = player(latest.turn.startsWith("player") ? latest.player : latest.creator);
			guesser.coins += Integer.parseInt(p[3]);
			guesser.pendingCoins += Integer.parseInt(p[3]);
			return 200;
		}
		case "approach_property": {
			Player player = player(caller);
			String reply = player.pendingCoins == 0 && player.pendingBombs == 0 ? ""
					: player.pendingCoins + "-KMnO4-" + player.pendingBombs;
			player.pendingCoins = player.pendingBombs = 0;
			return reply;
		}
		case "update_property": {
			// payload: <property>/<quantity>, for the player named in the body
			String[] property = payload.split("/");
			Player player = player(caller);
			int quantity = Integer.parseInt(property[1]);
			if (property[0].equals("likes"))
				player.likes += quantity;
			else if (property[0].equals("coins"))
				player.coins += quantity;
			else if (property[0].equals("bombs"))
				player.bombs += quantity;
			else
				return 400;
			return 200;
		}
		case "change_name": {
			for (Player other : players.values())
				if (other.nickname.equals(payload) && !other.id.equals(caller))
					return "false";
			player(caller).nickname = payload;
			return "true";
		}
		case "player_count":
			player(caller);
			return players.size() + "";
		case "hof_songs_list": {
			player(caller).timeTable = checkedTimeTable(payload, player(caller).timeTable);
			List<Map<String, String>> list = hofList(false);
			return list.subList(0, Math.min(10, list.size()));
		}
		case "hof_songs_history":
			return hofList(true);
		case "new_hof_songs_list": {
			List<Map<String, String>> list = new ArrayList<>();
			for (Song song : hofSongs.values())
				list.add(0, songJson(song, true));
			int from = Integer.parseInt(p[1]) * 10;
			return from >= list.size() ? Integer.valueOf(204) : list.subList(from, Math.min(from + 10, list.size()));
		}
		case "receive_hof_song": {
			player(p[1]);
			Song song = new Song();
			song.id = "" + nextId++;
			song.name = p[2];
			song.playerId = p[1];
			hofSongs.put(song.id, song);
			clips.put(song.id, body);
			return 200;
		}
		case "add_flowers": {
			Song song = hofSongs.get(p[1]);
			if (song == null)
				return null;
			song.flowers++;
			return 200;
		}
		case "update_rank": {
			// the body is the name of the count ranked: likes, coins or round
			List<Map<String, String>> list = new ArrayList<>();
			for (Player player : players.values()) {
				Map<String, String> all = playerJson(player), row = new LinkedHashMap<>();
				if (!all.containsKey(body))
					return 400;
				for (String key : new String[] {"player_id", "nickname", "icon", body})
					row.put(key, all.get(key));
				list.add(row);
			}
			list.sort((a, b) -> Integer.parseInt(b.get(body)) - Integer.parseInt(a.get(body)));
			return list.subList(0, Math.min(100, list.size()));
		}
		case "icon":
			return png(p[1].hashCode() & 0xffffff);
		default:
			return null;
		}
	}

	private Player player(String id) {
		Player player = players.get(id);
		if (player == null) {
			player = new Player();
			player.id = id;
			player.nickname = "Player" + (players.size() + 1);
			player.icon = "icon_" + (players.size() % 6 + 1) + ".png";
			players.put(id, player);
		}
		return player;
	}

	private Map<String, Integer> parseTimeTable(String json) {
		return gson.fromJson(json, new TypeToken<HashMap<String, Integer>>() {
		}.getType());
	}

	private String checkedTimeTable(String json, String old) {
		try {
			return parseTimeTable(json) == null ? old : json;
		} catch (RuntimeException e) {
			return old;
		}
	}

	private Map<String, String> playerJson(Player player) {
		// round and seconds of this week come from the time table the app sent; no older weeks are kept
		int round = 0, seconds = 0;
		for (Map.Entry<String, Integer> entry : parseTimeTable(player.timeTable).entrySet()) {
			round = Math.max(round, Integer.parseInt(entry.getKey()));
			seconds += Math.max(0, entry.getValue());
		}
		Map<String, String> json = new LinkedHashMap<>();
		json.put("player_id", player.id);
		json.put("nickname", player.nickname);
		json.put("icon", player.icon);
		json.put("coins", player.coins + "");
		json.put("bombs", player.bombs + "");
		json.put("round", round + "");
		json.put("likes", player.likes + "");
		json.put("week1_guessed", round + ":" + seconds);
		json.put("week2_guessed", "0:0");
		json.put("week4_guessed", "0:0");
		json.put("all_guessed", "0:0");
		json.put("time_table", player.timeTable);
		return json;
	}

	private Map<String, String> gameJson(Game game) {
		Map<String, String> json = new LinkedHashMap<>();
		json.put("id", game.id);
		json.put("creator", gson.toJson(playerJson(player(game.creator))));
		json.put("player", game.player == null ? "unknown" : gson.toJson(playerJson(player(game.player))));
		json.put("turn", game.turn);
		json.put("round", game.round + "");
		json.put("exit", game.left.isEmpty() ? "0" : "1");
		json.put("update_time", game.updateTime + "");
		if (game.song != null)
			json.put("song", game.song);
		return json;
	}

	private Map<String, String> songJson(Song song, boolean markLastWeek) {
		Player player = player(song.playerId);
		Map<String, String> json = new LinkedHashMap<>();
		json.put("id", song.id);
		json.put("name", song.name);
		json.put("flowers", song.flowers + "");
		json.put("icon", player.icon);
		json.put("nickname", player.nickname);
		json.put("player_id", player.id);
		if (markLastWeek && song.time / 86400 / 7 == now() / 86400 / 7 - 1)
			json.put("last_week", "1");
		return json;
	}

	private List<Map<String, String>> hofList(boolean markLastWeek) {
		List<Song> songs = new ArrayList<>(hofSongs.values());
		songs.sort((a, b) -> b.flowers - a.flowers);
		List<Map<String, String>> list = new ArrayList<>();
		for (Song song : songs)
			list.add(songJson(song, markLastWeek));
		return list;
	}

	/** A 32x32 square of one colour as PNG. */
	static byte[] png(int rgb) {
		byte[] raw = new byte[32 * (1 + 32 * 3)];
		for (int y = 0, i = 0; y < 32; y++) {
			raw[i++] = 0;
			for (int x = 0; x < 32; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] zipped = new byte[raw.length + 64];
		zipped = Arrays.copyOf(zipped, deflater.deflate(zipped));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", new byte[] {0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", zipped);
			chunk(out, "IEND", new byte[0]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
