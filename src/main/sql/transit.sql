-- Transit database bundled with the app: schema and a small sample network.
-- build-android.sh turns this file into src/main/assets/transit.sl3 (sqlite3, then xz -T1);
-- TransitDatabaseHelper copies that asset to databases/transit.sqlite on first run.
--
-- Encodings (see app.timetable.Timetable and R.RouteStopDao):
--  * coordinates are integer millionths of a degree (49.2861 -> 49286100);
--  * timetable.schedule: 2-byte entries. An absolute time is 0x80|hour, then the minute
--    (low 6 bits; hours 24 and up are after midnight of the service day). A repeat is an
--    interval of 1-127 minutes, then a count of 1-127. The first and the last entry are
--    absolute times. num_times is the number of departures in the schedule;
--  * stop_sequence: big-endian 16-bit stop ids;
--  * calendar.for_days: Mon 1, Tue 2, Wed 4, Thu 8, Fri 16, Sat 32, Sun 64;
--    calendar_dates.exception_type: 1 service added on that date, 2 removed;
--  * dates are "yyyy-MM-dd"; metadata times are UTC "yyyy-MM-dd'T'HH:mm:ss'Z'".
-- Do not add a metadata row "copied": the app writes it when a copy is complete.

-- The app sets the version to its versionCode after the copy; the asset starts with the same.
PRAGMA user_version = 351;

CREATE TABLE stops (stop_id INTEGER PRIMARY KEY, stop_code INTEGER, stop_name TEXT NOT NULL, stop_lat INTEGER NOT NULL, stop_lon INTEGER NOT NULL, zone_id TEXT, flags INTEGER NOT NULL DEFAULT 0);
CREATE TABLE routes (route_id INTEGER PRIMARY KEY, route_short_name TEXT NOT NULL, route_long_name TEXT, route_type INTEGER NOT NULL, directions TEXT NOT NULL, service INTEGER NOT NULL DEFAULT 0, sort INTEGER NOT NULL);
CREATE TABLE headsigns (headsign_id INTEGER PRIMARY KEY, route_short_name TEXT NOT NULL, headsign TEXT NOT NULL, direction INTEGER NOT NULL);
CREATE TABLE calendar (service_id INTEGER PRIMARY KEY, start_date TEXT NOT NULL, end_date TEXT NOT NULL, for_days INTEGER NOT NULL);
CREATE TABLE calendar_dates (service_id INTEGER NOT NULL, for_date TEXT NOT NULL, exception_type INTEGER NOT NULL);
CREATE TABLE timetable (stop_id INTEGER NOT NULL, headsign_id INTEGER NOT NULL, service_id INTEGER NOT NULL, schedule BLOB NOT NULL, num_times INTEGER NOT NULL);
CREATE TABLE routestops (route_id INTEGER NOT NULL, direction INTEGER NOT NULL, stop_sequence BLOB NOT NULL);
CREATE TABLE headsignstops (headsign_id INTEGER NOT NULL, direction INTEGER NOT NULL, variant INTEGER NOT NULL, stop_sequence BLOB NOT NULL, description TEXT);
CREATE TABLE metadata (key TEXT NOT NULL, value TEXT);
CREATE INDEX idx_timetable_stop ON timetable (stop_id);
CREATE INDEX idx_stops_latlon ON stops (stop_lat, stop_lon);
CREATE INDEX idx_calendar_dates ON calendar_dates (for_date);
CREATE INDEX idx_headsigns_route ON headsigns (route_short_name);

BEGIN TRANSACTION;

-- Bus stops on W Hastings St (routes 014, R04, N09). 1001 and 1004 lie within 0.002 degrees
-- of Burrard Station, so a nearby search there finds both.
INSERT INTO stops VALUES (1001, 50001, 'EB W HASTINGS ST FS BURRARD ST', 49286100, -123119000, 'BUS ZN', 1);
INSERT INTO stops VALUES (1002, 50002, 'WB W HASTINGS ST FS GRANVILLE ST', 49285100, -123114200, 'BUS ZN', 0);
INSERT INTO stops VALUES (1003, 50003, 'EB W HASTINGS ST FS GRANVILLE ST', 49284900, -123113900, 'BUS ZN', 1);
INSERT INTO stops VALUES (1004, 50004, 'WB W HASTINGS ST FS BURRARD ST', 49286300, -123119500, 'BUS ZN', 1);
-- A bus stop that no timetable serves (the stop screen then shows no departures).
INSERT INTO stops VALUES (1090, 50090, 'EB KINGSWAY FS ROYAL OAK AVE', 49225000, -123003000, 'BUS ZN', 0);
-- Station platforms have no stop code. West Coast Express: 8019/8034 Waterfront, 8021 Mission.
INSERT INTO stops VALUES (8019, NULL, 'WATERFRONT STATION', 49285900, -123111800, 'ZN 1', 1);
INSERT INTO stops VALUES (8021, NULL, 'MISSION CITY STATION', 49133000, -122309000, 'ZN 3', 1);
INSERT INTO stops VALUES (8034, NULL, 'WATERFRONT STATION', 49285900, -123111800, 'ZN 1', 1);
-- SeaBus terminals.
INSERT INTO stops VALUES (8035, NULL, 'LONSDALE QUAY SEABUS', 49310000, -123083000, 'ZN 2', 1);
INSERT INTO stops VALUES (8037, NULL, 'WATERFRONT SEABUS', 49286500, -123111500, 'ZN 1', 1);
-- Expo Line platforms: 8039/8078 Burrard, 8073/8044 Granville.
INSERT INTO stops VALUES (8039, NULL, 'BURRARD STATION', 49285800, -123120100, 'ZN 1', 1);
INSERT INTO stops VALUES (8044, NULL, 'GRANVILLE STATION', 49283700, -123116300, 'ZN 1', 1);
INSERT INTO stops VALUES (8073, NULL, 'GRANVILLE STATION', 49283700, -123116300, 'ZN 1', 1);
INSERT INTO stops VALUES (8078, NULL, 'BURRARD STATION', 49285800, -123120100, 'ZN 1', 1);
-- Millennium Line.
INSERT INTO stops VALUES (8761, NULL, 'VCC-CLARK STATION', 49265800, -123078900, 'ZN 1', 1);
INSERT INTO stops VALUES (8765, NULL, 'COMMERCIAL-BROADWAY STATION', 49262600, -123069200, 'ZN 1', 1);
-- Canada Line (stop ids 12228..12239).
INSERT INTO stops VALUES (12229, NULL, 'VANCOUVER CITY CENTRE STATION', 49282400, -123118600, 'ZN 1', 1);
INSERT INTO stops VALUES (12231, NULL, 'YALETOWN-ROUNDHOUSE STATION', 49274600, -123121900, 'ZN 1', 1);

-- route_type: 1 SkyTrain, 2 commuter rail, 3 bus, 4 ferry. directions: the label of direction
-- 0 and 1. service: 1 weekdays, 2 Saturday, 4 Sunday.
INSERT INTO routes VALUES (1, '014', 'HASTINGS/UBC', 3, 'EW', 7, 14);
INSERT INTO routes VALUES (2, '992', 'EXPO LINE', 1, 'EW', 7, 992);
INSERT INTO routes VALUES (3, '997', 'WEST COAST EXPRESS', 2, 'EW', 1, 997);
INSERT INTO routes VALUES (4, '998', 'SEABUS', 4, 'NS', 7, 998);
INSERT INTO routes VALUES (5, '980', 'CANADA LINE', 1, 'NS', 7, 980);
INSERT INTO routes VALUES (6, '991', 'MILLENNIUM LINE', 1, 'WE', 7, 991);
INSERT INTO routes VALUES (7, 'R04', '41ST AVE', 3, 'EW', 1, 504);
INSERT INTO routes VALUES (8, 'N09', 'DOWNTOWN/COQUITLAM NIGHTBUS', 3, 'EW', 7, 909);

INSERT INTO headsigns VALUES (1, '014', '14 HASTINGS', 0);
INSERT INTO headsigns VALUES (2, '014', '14 UBC', 1);
INSERT INTO headsigns VALUES (10, '992', 'SKYTRAIN EXPO LINE TO KING GEORGE STATION', 0);
INSERT INTO headsigns VALUES (11, '992', 'SKYTRAIN EXPO LINE TO WATERFRONT STATION', 1);
INSERT INTO headsigns VALUES (20, '997', 'West Coast Express Train To Mission', 0);
INSERT INTO headsigns VALUES (21, '997', 'West Coast Express Train To Waterfront', 1);
INSERT INTO headsigns VALUES (30, '998', 'SEABUS TO LONSDALE QUAY', 0);
INSERT INTO headsigns VALUES (31, '998', 'SEABUS TO WATERFRONT', 1);
INSERT INTO headsigns VALUES (40, '980', 'SKYTRAIN - platform sign CANADA LINE TO YVR-AIRPORT', 1);
INSERT INTO headsigns VALUES (41, '980', 'SKYTRAIN - platform sign CANADA LINE TO WATERFRONT', 0);
INSERT INTO headsigns VALUES (50, '991', 'SKYTRAIN MILLENNIUM LINE TO VCC-CLARK STATION', 0);
INSERT INTO headsigns VALUES (51, '991', 'SKYTRAIN MILLENNIUM LINE TO LAFARGE LAKE-DOUGLAS STATION', 1);
INSERT INTO headsigns VALUES (60, 'R04', 'R4 JOYCE STN', 0);
INSERT INTO headsigns VALUES (61, 'R04', 'R4 UBC', 1);
INSERT INTO headsigns VALUES (70, 'N09', 'N9 COQUITLAM CENTRAL STN', 0);
INSERT INTO headsigns VALUES (71, 'N09', 'N9 DOWNTOWN', 1);

INSERT INTO calendar VALUES (1, '2024-01-01', '2099-12-31', 31);   -- Mon-Fri
INSERT INTO calendar VALUES (2, '2024-01-01', '2099-12-31', 32);   -- Sat
INSERT INTO calendar VALUES (3, '2024-01-01', '2099-12-31', 64);   -- Sun
-- No regular days: the service id the route timetable gives to times it merges.
INSERT INTO calendar VALUES (401, '2024-01-01', '2099-12-31', 0);
-- Holidays run the Sunday service: Christmas (a Friday) and Boxing Day (a Saturday) 2026.
INSERT INTO calendar_dates VALUES (1, '2026-12-25', 2);
INSERT INTO calendar_dates VALUES (3, '2026-12-25', 1);
INSERT INTO calendar_dates VALUES (2, '2026-12-26', 2);
INSERT INTO calendar_dates VALUES (3, '2026-12-26', 1);

-- Route 014: headsign 1 eastbound, 2 westbound; every 10 min on weekdays, 15 on Saturday, 20 on Sunday.
INSERT INTO timetable VALUES (1001, 1, 1, X'85000A6C1E02981E', 112);  -- Mon-Fri 05:00-24:30, 112 times
INSERT INTO timetable VALUES (1001, 1, 2, X'86000F409700980F', 67);  -- Sat 06:00-24:15, 67 times
INSERT INTO timetable VALUES (1001, 1, 3, X'8700142D9700', 47);  -- Sun 07:00-23:00, 47 times
INSERT INTO timetable VALUES (1003, 1, 1, X'85020A6C1E029820', 112);  -- Mon-Fri 05:02-24:32, 112 times
INSERT INTO timetable VALUES (1003, 1, 2, X'86020F4097029811', 67);  -- Sat 06:02-24:17, 67 times
INSERT INTO timetable VALUES (1003, 1, 3, X'8702142D9702', 47);  -- Sun 07:02-23:02, 47 times
INSERT INTO timetable VALUES (1002, 2, 1, X'85010A6C1E02981F', 112);  -- Mon-Fri 05:01-24:31, 112 times
INSERT INTO timetable VALUES (1002, 2, 2, X'86010F4097019810', 67);  -- Sat 06:01-24:16, 67 times
INSERT INTO timetable VALUES (1002, 2, 3, X'8701142D9701', 47);  -- Sun 07:01-23:01, 47 times
INSERT INTO timetable VALUES (1004, 2, 1, X'85030A6C1E029821', 112);  -- Mon-Fri 05:03-24:33, 112 times
INSERT INTO timetable VALUES (1004, 2, 2, X'86030F4097039812', 67);  -- Sat 06:03-24:18, 67 times
INSERT INTO timetable VALUES (1004, 2, 3, X'8703142D9703', 47);  -- Sun 07:03-23:03, 47 times
-- Route R04: weekday peaks only, with a midday break.
INSERT INTO timetable VALUES (1001, 60, 1, X'86040A128F040A119204', 38);  -- Mon-Fri 06:04-18:04, 38 times
INSERT INTO timetable VALUES (1003, 60, 1, X'86060A128F060A119206', 38);  -- Mon-Fri 06:06-18:06, 38 times
INSERT INTO timetable VALUES (1002, 61, 1, X'86050A128F050A119205', 38);  -- Mon-Fri 06:05-18:05, 38 times
INSERT INTO timetable VALUES (1004, 61, 1, X'86070A128F070A119207', 38);  -- Mon-Fri 06:07-18:07, 38 times
-- Route N09: night bus, after midnight of each service day.
INSERT INTO timetable VALUES (1001, 70, 1, X'98281E049B0A', 6);  -- Mon-Fri 24:40-27:10, 6 times
INSERT INTO timetable VALUES (1001, 70, 2, X'98281E049B0A', 6);  -- Sat 24:40-27:10, 6 times
INSERT INTO timetable VALUES (1001, 70, 3, X'98281E049B0A', 6);  -- Sun 24:40-27:10, 6 times
INSERT INTO timetable VALUES (1003, 70, 1, X'982A1E049B0C', 6);  -- Mon-Fri 24:42-27:12, 6 times
INSERT INTO timetable VALUES (1003, 70, 2, X'982A1E049B0C', 6);  -- Sat 24:42-27:12, 6 times
INSERT INTO timetable VALUES (1003, 70, 3, X'982A1E049B0C', 6);  -- Sun 24:42-27:12, 6 times
INSERT INTO timetable VALUES (1002, 71, 1, X'982D1E049B0F', 6);  -- Mon-Fri 24:45-27:15, 6 times
INSERT INTO timetable VALUES (1002, 71, 2, X'982D1E049B0F', 6);  -- Sat 24:45-27:15, 6 times
INSERT INTO timetable VALUES (1002, 71, 3, X'982D1E049B0F', 6);  -- Sun 24:45-27:15, 6 times
INSERT INTO timetable VALUES (1004, 71, 1, X'982F1E049B11', 6);  -- Mon-Fri 24:47-27:17, 6 times
INSERT INTO timetable VALUES (1004, 71, 2, X'982F1E049B11', 6);  -- Sat 24:47-27:17, 6 times
INSERT INTO timetable VALUES (1004, 71, 3, X'982F1E049B11', 6);  -- Sun 24:47-27:17, 6 times
-- SkyTrain: Expo (10, 11), Canada (40, 41) and Millennium (50, 51) lines.
INSERT INTO timetable VALUES (8039, 10, 1, X'851E067F0645990C', 198);  -- Mon-Fri 05:30-25:12, 198 times
INSERT INTO timetable VALUES (8039, 10, 2, X'861E087F080C990A', 141);  -- Sat 06:30-25:10, 141 times
INSERT INTO timetable VALUES (8039, 10, 3, X'861E087F080C990A', 141);  -- Sun 06:30-25:10, 141 times
INSERT INTO timetable VALUES (8073, 10, 1, X'8520067F0645990E', 198);  -- Mon-Fri 05:32-25:14, 198 times
INSERT INTO timetable VALUES (8073, 10, 2, X'8620087F080C990C', 141);  -- Sat 06:32-25:12, 141 times
INSERT INTO timetable VALUES (8073, 10, 3, X'8620087F080C990C', 141);  -- Sun 06:32-25:12, 141 times
INSERT INTO timetable VALUES (8044, 11, 1, X'8521067F0645990F', 198);  -- Mon-Fri 05:33-25:15, 198 times
INSERT INTO timetable VALUES (8044, 11, 2, X'8621087F080C990D', 141);  -- Sat 06:33-25:13, 141 times
INSERT INTO timetable VALUES (8044, 11, 3, X'8621087F080C990D', 141);  -- Sun 06:33-25:13, 141 times
INSERT INTO timetable VALUES (8078, 11, 1, X'8523067F06459911', 198);  -- Mon-Fri 05:35-25:17, 198 times
INSERT INTO timetable VALUES (8078, 11, 2, X'8623087F080C990F', 141);  -- Sat 06:35-25:15, 141 times
INSERT INTO timetable VALUES (8078, 11, 3, X'8623087F080C990F', 141);  -- Sun 06:35-25:15, 141 times
INSERT INTO timetable VALUES (12229, 41, 1, X'851F067F0645990D', 198);  -- Mon-Fri 05:31-25:13, 198 times
INSERT INTO timetable VALUES (12229, 41, 2, X'861F087F080C990B', 141);  -- Sat 06:31-25:11, 141 times
INSERT INTO timetable VALUES (12229, 41, 3, X'861F087F080C990B', 141);  -- Sun 06:31-25:11, 141 times
INSERT INTO timetable VALUES (12229, 40, 1, X'8522067F06459910', 198);  -- Mon-Fri 05:34-25:16, 198 times
INSERT INTO timetable VALUES (12229, 40, 2, X'8622087F080C990E', 141);  -- Sat 06:34-25:14, 141 times
INSERT INTO timetable VALUES (12229, 40, 3, X'8622087F080C990E', 141);  -- Sun 06:34-25:14, 141 times
INSERT INTO timetable VALUES (12231, 41, 1, X'8521067F0645990F', 198);  -- Mon-Fri 05:33-25:15, 198 times
INSERT INTO timetable VALUES (12231, 41, 2, X'8621087F080C990D', 141);  -- Sat 06:33-25:13, 141 times
INSERT INTO timetable VALUES (12231, 41, 3, X'8621087F080C990D', 141);  -- Sun 06:33-25:13, 141 times
INSERT INTO timetable VALUES (12231, 40, 1, X'8520067F0645990E', 198);  -- Mon-Fri 05:32-25:14, 198 times
INSERT INTO timetable VALUES (12231, 40, 2, X'8620087F080C990C', 141);  -- Sat 06:32-25:12, 141 times
INSERT INTO timetable VALUES (12231, 40, 3, X'8620087F080C990C', 141);  -- Sun 06:32-25:12, 141 times
INSERT INTO timetable VALUES (8765, 50, 1, X'851E067F0645990C', 198);  -- Mon-Fri 05:30-25:12, 198 times
INSERT INTO timetable VALUES (8765, 50, 2, X'861E087F080C990A', 141);  -- Sat 06:30-25:10, 141 times
INSERT INTO timetable VALUES (8765, 50, 3, X'861E087F080C990A', 141);  -- Sun 06:30-25:10, 141 times
INSERT INTO timetable VALUES (8765, 51, 1, X'8520067F0645990E', 198);  -- Mon-Fri 05:32-25:14, 198 times
INSERT INTO timetable VALUES (8765, 51, 2, X'8620087F080C990C', 141);  -- Sat 06:32-25:12, 141 times
INSERT INTO timetable VALUES (8765, 51, 3, X'8620087F080C990C', 141);  -- Sun 06:32-25:12, 141 times
INSERT INTO timetable VALUES (8761, 51, 1, X'851E067F0645990C', 198);  -- Mon-Fri 05:30-25:12, 198 times
INSERT INTO timetable VALUES (8761, 51, 2, X'861E087F080C990A', 141);  -- Sat 06:30-25:10, 141 times
INSERT INTO timetable VALUES (8761, 51, 3, X'861E087F080C990A', 141);  -- Sun 06:30-25:10, 141 times
-- West Coast Express: weekday trains to Mission in the afternoon, to Waterfront in the morning.
INSERT INTO timetable VALUES (8019, 20, 1, X'8F321E039132', 5);  -- Mon-Fri 15:50-17:50, 5 times
INSERT INTO timetable VALUES (8021, 20, 1, X'91051E039305', 5);  -- Mon-Fri 17:05-19:05, 5 times
INSERT INTO timetable VALUES (8021, 21, 1, X'85191E038719', 5);  -- Mon-Fri 05:25-07:25, 5 times
INSERT INTO timetable VALUES (8034, 21, 1, X'86281E038828', 5);  -- Mon-Fri 06:40-08:40, 5 times
-- SeaBus.
INSERT INTO timetable VALUES (8037, 30, 1, X'86100F4B9910', 77);  -- Mon-Fri 06:16-25:16, 77 times
INSERT INTO timetable VALUES (8037, 30, 2, X'88101E1D9710', 31);  -- Sat 08:16-23:16, 31 times
INSERT INTO timetable VALUES (8037, 30, 3, X'88101E1D9710', 31);  -- Sun 08:16-23:16, 31 times
INSERT INTO timetable VALUES (8035, 31, 1, X'86170F4B9917', 77);  -- Mon-Fri 06:23-25:23, 77 times
INSERT INTO timetable VALUES (8035, 31, 2, X'88171E1D9717', 31);  -- Sat 08:23-23:23, 31 times
INSERT INTO timetable VALUES (8035, 31, 3, X'88171E1D9717', 31);  -- Sun 08:23-23:23, 31 times

-- Stops of each route direction, in order.
INSERT INTO routestops VALUES (1, 0, X'03E903EB');  -- 1001, 1003
INSERT INTO routestops VALUES (1, 1, X'03EA03EC');  -- 1002, 1004
INSERT INTO routestops VALUES (2, 0, X'1F671F89');  -- 8039, 8073
INSERT INTO routestops VALUES (2, 1, X'1F6C1F8E');  -- 8044, 8078
INSERT INTO routestops VALUES (3, 0, X'1F531F55');  -- 8019, 8021
INSERT INTO routestops VALUES (3, 1, X'1F551F62');  -- 8021, 8034
INSERT INTO routestops VALUES (4, 0, X'1F651F63');  -- 8037, 8035
INSERT INTO routestops VALUES (4, 1, X'1F631F65');  -- 8035, 8037
INSERT INTO routestops VALUES (5, 0, X'2FC72FC5');  -- 12231, 12229
INSERT INTO routestops VALUES (5, 1, X'2FC52FC7');  -- 12229, 12231
INSERT INTO routestops VALUES (6, 0, X'223D2239');  -- 8765, 8761
INSERT INTO routestops VALUES (6, 1, X'2239223D');  -- 8761, 8765
INSERT INTO routestops VALUES (7, 0, X'03E903EB');  -- 1001, 1003
INSERT INTO routestops VALUES (7, 1, X'03EA03EC');  -- 1002, 1004
INSERT INTO routestops VALUES (8, 0, X'03E903EB');  -- 1001, 1003
INSERT INTO routestops VALUES (8, 1, X'03EA03EC');  -- 1002, 1004

-- Stops of each headsign variant; description labels the variant.
INSERT INTO headsignstops VALUES (1, 0, 0, X'03E903EB', 'To Hastings');  -- 1001, 1003
INSERT INTO headsignstops VALUES (2, 1, 0, X'03EA03EC', 'To UBC');  -- 1002, 1004
INSERT INTO headsignstops VALUES (10, 0, 0, X'1F671F89', 'To King George');  -- 8039, 8073
INSERT INTO headsignstops VALUES (11, 1, 0, X'1F6C1F8E', 'To Waterfront');  -- 8044, 8078
INSERT INTO headsignstops VALUES (20, 0, 0, X'1F531F55', 'To Mission');  -- 8019, 8021
INSERT INTO headsignstops VALUES (21, 1, 0, X'1F551F62', 'To Waterfront');  -- 8021, 8034
INSERT INTO headsignstops VALUES (30, 0, 0, X'1F651F63', 'To Lonsdale Quay');  -- 8037, 8035
INSERT INTO headsignstops VALUES (31, 1, 0, X'1F631F65', 'To Waterfront');  -- 8035, 8037
INSERT INTO headsignstops VALUES (40, 1, 0, X'2FC52FC7', 'To YVR-Airport');  -- 12229, 12231
INSERT INTO headsignstops VALUES (41, 0, 0, X'2FC72FC5', 'To Waterfront');  -- 12231, 12229
INSERT INTO headsignstops VALUES (50, 0, 0, X'223D2239', 'To VCC-Clark');  -- 8765, 8761
INSERT INTO headsignstops VALUES (51, 1, 0, X'2239223D', 'To Lafarge Lake-Douglas');  -- 8761, 8765
INSERT INTO headsignstops VALUES (60, 0, 0, X'03E903EB', 'To Joyce Station');  -- 1001, 1003
-- A second variant of headsign 60: a short turn back along Hastings.
INSERT INTO headsignstops VALUES (60, 0, 1, X'03E903EB03EA', 'Granville loop');  -- 1001, 1003, 1002
INSERT INTO headsignstops VALUES (61, 1, 0, X'03EA03EC', 'To UBC');  -- 1002, 1004
INSERT INTO headsignstops VALUES (70, 0, 0, X'03E903EB', 'To Coquitlam');  -- 1001, 1003
INSERT INTO headsignstops VALUES (71, 1, 0, X'03EA03EC', 'To Downtown');  -- 1002, 1004

INSERT INTO metadata VALUES ('generated', '2026-01-15T08:00:00Z');
INSERT INTO metadata VALUES ('gtfs_date', '2026-01-10T00:00:00Z');

COMMIT;
