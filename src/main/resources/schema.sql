-- The tables of the jallero models, and the reference rows that the code looks up by name.

CREATE TABLE optuser_user (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	password VARCHAR(128) NOT NULL,
	last_login DATETIME NULL,
	is_superuser BOOLEAN NOT NULL DEFAULT FALSE,
	username VARCHAR(150) NOT NULL UNIQUE,
	first_name VARCHAR(30) NOT NULL DEFAULT '',
	last_name VARCHAR(30) NOT NULL DEFAULT '',
	email VARCHAR(254) NOT NULL DEFAULT '',
	is_staff BOOLEAN NOT NULL DEFAULT FALSE,
	is_active BOOLEAN NOT NULL DEFAULT FALSE,
	date_joined DATETIME NOT NULL,
	phonenum VARCHAR(20) NOT NULL,
	nickname VARCHAR(64) NULL,
	lock_at DATETIME NULL,
	failed_attemps INT NOT NULL DEFAULT 0,
	bio VARCHAR(255) NULL,
	KEY (phonenum)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE optuser_authtoken (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	token VARCHAR(40) NOT NULL UNIQUE,
	created DATETIME NOT NULL,
	user_id BIGINT NOT NULL,
	KEY (user_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE payment_accounts (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	user_id BIGINT NOT NULL,
	cert_id VARCHAR(32) NULL,
	real_name VARCHAR(64) NULL,
	deleted BOOLEAN NOT NULL DEFAULT FALSE,
	KEY (user_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE chinapnr_pnraccount (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	user_id BIGINT NOT NULL,
	cert_id VARCHAR(32) NULL,
	user_name VARCHAR(64) NULL,
	KEY (user_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE accounts_accounttype (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	path VARCHAR(255) NOT NULL UNIQUE,
	depth BIGINT NOT NULL,
	numchild BIGINT NOT NULL DEFAULT 0,
	code VARCHAR(128) NULL,
	name VARCHAR(128) NOT NULL
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE accounts_account (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(128) NULL,
	description TEXT NULL,
	code VARCHAR(128) NULL,
	status VARCHAR(32) NOT NULL,
	credit_limit DECIMAL(12, 2) NULL DEFAULT 0,
	balance DECIMAL(12, 2) NOT NULL DEFAULT 0,
	start_date DATETIME NULL,
	end_date DATETIME NULL,
	can_be_used_for_non_products BOOLEAN NOT NULL DEFAULT FALSE,
	date_created DATETIME NOT NULL,
	account_type_id BIGINT NOT NULL,
	primary_user_id BIGINT NULL,
	product_range_id INT NULL,
	KEY (primary_user_id, account_type_id),
	KEY (name)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE accounts_transfer (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	reference VARCHAR(64) NOT NULL UNIQUE,
	amount DECIMAL(12, 2) NOT NULL,
	merchant_reference VARCHAR(128) NULL,
	description VARCHAR(256) NULL,
	username VARCHAR(128) NULL,
	date_created DATETIME NOT NULL,
	destination_id BIGINT NOT NULL,
	source_id BIGINT NOT NULL,
	user_id BIGINT NULL,
	KEY (user_id),
	KEY (destination_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE accounts_transaction (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	amount DECIMAL(12, 2) NOT NULL,
	date_created DATETIME NOT NULL,
	account_id BIGINT NOT NULL,
	transfer_id BIGINT NOT NULL,
	KEY (account_id),
	KEY (transfer_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE trade_useraccount (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	password VARCHAR(128) NULL,
	trade_count INT NOT NULL DEFAULT 0,
	win_count INT NOT NULL DEFAULT 0,
	spend DECIMAL(12, 2) NOT NULL DEFAULT 0,
	win DECIMAL(12, 2) NOT NULL DEFAULT 0,
	user_id INT NOT NULL UNIQUE,
	recharge DECIMAL(12, 2) NOT NULL DEFAULT 0,
	withdraw DECIMAL(12, 2) NOT NULL DEFAULT 0,
	recharge_count INT NOT NULL DEFAULT 0,
	withdraw_count INT NOT NULL DEFAULT 0,
	agreements TEXT NULL,
	daily_credit INT NOT NULL DEFAULT 0,
	vip BOOLEAN NOT NULL DEFAULT FALSE,
	froze_amount DECIMAL(12, 2) NULL DEFAULT 0,
	payment_gateway_balance DECIMAL(12, 2) NULL DEFAULT 0,
	free_withdraw_count INT NOT NULL DEFAULT 0,
	order_fee DECIMAL(12, 2) NULL DEFAULT 0,
	pending_agreement VARCHAR(64) NULL
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE trade_daycount (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	date DATE NOT NULL,
	trade_count INT NOT NULL DEFAULT 0,
	spend DECIMAL(12, 2) NULL DEFAULT 0,
	user_id BIGINT NOT NULL,
	code VARCHAR(32) NULL,
	UNIQUE KEY (user_id, date)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE trade_settings (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(64) NOT NULL UNIQUE,
	value VARCHAR(255) NOT NULL
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE agreement_agreement (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	status INT NOT NULL,
	params TEXT NULL,
	template VARCHAR(128) NULL,
	html VARCHAR(255) NULL,
	pdf VARCHAR(255) NULL,
	created DATETIME NOT NULL,
	agreed DATETIME NULL,
	user_id BIGINT NOT NULL,
	KEY (user_id, name)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE sms_verifysms (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	source VARCHAR(32) NOT NULL,
	code VARCHAR(16) NOT NULL,
	status INT NOT NULL,
	fromnum VARCHAR(20) NOT NULL,
	tonum VARCHAR(20) NOT NULL,
	sent DATETIME NOT NULL,
	expire DATETIME NOT NULL,
	retry INT NOT NULL DEFAULT 0,
	lastcode VARCHAR(16) NULL,
	KEY (tonum)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE referral_referralcode (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	code VARCHAR(32) NOT NULL,
	channel VARCHAR(32) NOT NULL,
	expired_at DATETIME NULL,
	created_at DATETIME NOT NULL,
	user_id INT NOT NULL,
	KEY (code),
	KEY (user_id, channel)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE referral_referral (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	code VARCHAR(32) NULL,
	channel VARCHAR(32) NULL,
	referred_at DATETIME NULL,
	referral_code_id INT NOT NULL,
	referred_id INT NOT NULL,
	referrer_id INT NOT NULL,
	KEY (referred_id),
	KEY (referrer_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE push_client (
	id BIGINT AUTO_INCREMENT PRIMARY KEY,
	os INT NOT NULL,
	created DATETIME NOT NULL,
	access DATETIME NOT NULL,
	client_id VARCHAR(128) NOT NULL,
	device_token VARCHAR(255) NULL,
	active BOOLEAN NOT NULL DEFAULT TRUE,
	user_id INT NOT NULL,
	user_token_id VARCHAR(128) NULL,
	KEY (client_id),
	KEY (user_id)
) DEFAULT CHARSET = utf8mb4;

-- The account types named in UserAccountType, as a tree of paths.
INSERT INTO accounts_accounttype (id, path, depth, numchild, name) VALUES
	(1, '0001', 1, 5, 'XiaoXiaoQiQuan'),
	(2, '00010001', 2, 0, 'Promotion'),
	(3, '00010002', 2, 0, 'Product'),
	(4, '00010003', 2, 0, 'XxqqFees'),
	(5, '00010004', 2, 0, 'XxqqBank'),
	(6, '00010005', 2, 0, 'XxqqFollow'),
	(7, '0002', 1, 3, 'User'),
	(8, '00020001', 2, 0, 'UserMain'),
	(9, '00020002', 2, 0, 'UserBankChinaPnr'),
	(10, '00020003', 2, 0, 'UserWithdraw'),
	(11, '0003', 1, 1, 'Gateway'),
	(12, '00030001', 2, 1, 'ChinaPnr'),
	(13, '000300010001', 3, 0, 'ChinaPnrFees');

-- The system accounts; they have no credit limit.
INSERT INTO accounts_account (name, status, credit_limit, balance, date_created, account_type_id) VALUES
	('Product', 'Open', NULL, 0, NOW(), 1),
	('XxqqFees', 'Open', NULL, 0, NOW(), 1),
	('XxqqFollow', 'Open', NULL, 0, NOW(), 1),
	('ChinaPnrFees', 'Open', NULL, 0, NOW(), 12);
