insert into AccountType (id, name, defaultRegistration, defaultSelfRegistration) values (1, 'SYSTEM', false, false)
insert into AccountType (id, name, defaultRegistration, defaultSelfRegistration) values (2, 'RETAIL', false, true)
insert into AccountType (id, name, defaultRegistration, defaultSelfRegistration) values (3, 'Corporate', true, false)
insert into Tenant (id, uuid, accountId, name, state, accountType_id) values (1, 'a3c2e6f0-0000-4000-8000-000000000001', 'AA1001', 'System Tenant', 'ACTIVE', 1)
insert into Tenant (id, uuid, accountId, name, state, accountType_id) values (3, 'a3c2e6f0-0000-4000-8000-000000000003', 'AA3003', 'Acme Corporation', 'ACTIVE', 3)
insert into Tenant (id, uuid, accountId, name, state, accountType_id) values (5, 'a3c2e6f0-0000-4000-8000-000000000005', 'AA5005', 'Retail Customer', 'ACTIVE', 2)
insert into users (id, uuid, username, firstName, email, password, emailVerified, enabled, tenant_id) values (1, 'b4d3f7a1-0000-4000-8000-000000000001', 'root', 'Root', 'root@portal.local', 'root', true, true, 1)
insert into users (id, uuid, username, firstName, email, password, emailVerified, enabled, tenant_id) values (2, 'b4d3f7a1-0000-4000-8000-000000000002', 'retail', 'Rita', 'retail@customer.local', 'retail', true, true, 5)
insert into users (id, uuid, username, firstName, email, password, emailVerified, enabled, tenant_id) values (3, 'b4d3f7a1-0000-4000-8000-000000000003', 'acme', 'Alan', 'alan@acme.local', 'acme', true, true, 3)
update Tenant set owner_id = 1 where id = 1
update Tenant set owner_id = 3 where id = 3
update Tenant set owner_id = 2 where id = 5
insert into Subscription (id, user_id) values (1730, 2)
insert into TenantUsage (id, tenant_id, usageType, quantity, startDate, endDate) values (1, 3, 'RUNNING_VM', 24, '2011-12-01 00:00:00', '2011-12-01 23:59:59')
insert into TenantUsage (id, tenant_id, usageType, quantity, startDate, endDate) values (2, 3, 'RUNNING_VM', 24, '2011-12-02 00:00:00', '2011-12-02 23:59:59')
alter sequence hibernate_sequence restart with 10000
