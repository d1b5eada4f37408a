-- The app's database ("database", "db", version 1): run when the editable copy is made and on update.
CREATE TABLE IF NOT EXISTS settings (key TEXT NOT NULL, type INTEGER NOT NULL, value TEXT, PRIMARY KEY (key, type));
CREATE TABLE IF NOT EXISTS objects (local_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL, user_id INTEGER NOT NULL DEFAULT 0, server_id TEXT, server_parent_id TEXT, local_parent_id INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS properties (local_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER NOT NULL, type TEXT NOT NULL, value TEXT);
CREATE TABLE IF NOT EXISTS phone_contacts (id INTEGER PRIMARY KEY AUTOINCREMENT, phone_number TEXT, usage_counter INTEGER NOT NULL DEFAULT 0, manual_usage_counter INTEGER NOT NULL DEFAULT 0);
PRAGMA user_version = 1;
