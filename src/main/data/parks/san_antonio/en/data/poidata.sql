-- POI catalogue of the San Antonio course; ZGROUPID: 0 default, 1 animals, 2 explore more, 3 foods, 4 shows, 5 rides, 6 restrooms.
-- ZMAPX/ZMAPY are fractions of the map (0..1, y from the top); ZMAPX -1 means no map position.
CREATE TABLE ZSWPOISPRITE (Z_PK INTEGER PRIMARY KEY, ZISICON INTEGER, ZNORMAL TEXT, ZHIGHLIGHT TEXT, ZSHADOW TEXT);
CREATE TABLE ZSWPOICATEGORY (Z_PK INTEGER PRIMARY KEY, ZORDER INTEGER, ZGROUPID INTEGER, ZIMAGE INTEGER, ZTITLE TEXT, ZICON TEXT);
CREATE TABLE ZSWPOIDATA (Z_PK INTEGER PRIMARY KEY, ZID INTEGER, ZCATEGORY INTEGER, ZPINIMAGE INTEGER, ZLAT REAL, ZLON REAL, ZMAPY REAL, ZMAPX REAL,
  ZKEYWORDS TEXT, ZDETAILSIMAGE TEXT, ZDETAILSTAGLINE TEXT, ZDETAILSICON TEXT, ZDETAILSEXTRAINFO TEXT, ZTITLE TEXT, ZDETAILSINFO TEXT);
INSERT INTO ZSWPOISPRITE VALUES
(1,0,'pin-holes.png','pin-holes.png','pin-shadow.png'),
(2,0,'pin-rides.png','pin-rides.png','pin-shadow.png'),
(3,0,'pin-shows.png','pin-shows.png','pin-shadow.png'),
(4,0,'pin-food.png','pin-food.png','pin-shadow.png'),
(5,0,'pin-restrooms.png','pin-restrooms.png','pin-shadow.png'),
(6,0,'pin-wildlife.png','pin-wildlife.png','pin-shadow.png'),
(7,0,'pin-explore.png','pin-explore.png','pin-shadow.png');
INSERT INTO ZSWPOICATEGORY VALUES
(1,1,0,1,'Holes','cat-holes.png'),
(2,2,5,2,'Practice','cat-rides.png'),
(3,3,4,3,'Clinics and Shows','cat-shows.png'),
(4,4,3,4,'Food and Drink','cat-food.png'),
(5,5,6,5,'Restrooms','cat-restrooms.png'),
(6,6,1,6,'Wildlife','cat-wildlife.png'),
(7,7,2,7,'Explore More','cat-explore.png');
INSERT INTO ZSWPOIDATA VALUES
(1,1,1,NULL,29.519,-98.5198,0.1,0.01333,'hole 1 tee par 4',NULL,'Par 4',NULL,NULL,'Hole 1','Hole 1 at the San Antonio course.'),
(2,2,1,NULL,29.519,-98.5148,0.1,0.34667,'hole 2 tee par 5',NULL,'Par 5',NULL,NULL,'Hole 2','Hole 2 at the San Antonio course.'),
(3,3,1,NULL,29.519,-98.5098,0.1,0.68,'hole 3 tee par 3',NULL,'Par 3',NULL,NULL,'Hole 3','Hole 3 at the San Antonio course.'),
(4,4,1,NULL,29.5175,-98.5052,0.25,0.98667,'hole 4 tee par 4',NULL,'Par 4',NULL,NULL,'Hole 4','Hole 4 at the San Antonio course.'),
(5,5,1,NULL,29.5175,-98.5102,0.25,0.65333,'hole 5 tee par 4',NULL,'Par 4',NULL,NULL,'Hole 5','Hole 5 at the San Antonio course.'),
(6,6,1,NULL,29.5175,-98.5152,0.25,0.32,'hole 6 tee par 3',NULL,'Par 3',NULL,NULL,'Hole 6','Hole 6 at the San Antonio course.'),
(7,7,1,NULL,29.516,-98.5198,0.4,0.01333,'hole 7 tee par 5',NULL,'Par 5',NULL,NULL,'Hole 7','Hole 7 at the San Antonio course.'),
(8,8,1,NULL,29.516,-98.5148,0.4,0.34667,'hole 8 tee par 4',NULL,'Par 4',NULL,NULL,'Hole 8','Hole 8 at the San Antonio course.'),
(9,9,1,NULL,29.516,-98.5098,0.4,0.68,'hole 9 tee par 4',NULL,'Par 4',NULL,NULL,'Hole 9','Hole 9 at the San Antonio course.'),
(10,10,1,NULL,29.5145,-98.5052,0.55,0.98667,'hole 10 tee par 4',NULL,'Par 4',NULL,NULL,'Hole 10','Hole 10 at the San Antonio course.'),
(11,11,1,NULL,29.5145,-98.5102,0.55,0.65333,'hole 11 tee par 3',NULL,'Par 3',NULL,NULL,'Hole 11','Hole 11 at the San Antonio course.'),
(12,12,1,NULL,29.5145,-98.5152,0.55,0.32,'hole 12 tee par 5',NULL,'Par 5',NULL,NULL,'Hole 12','Hole 12 at the San Antonio course.'),
(13,13,1,NULL,29.513,-98.5198,0.7,0.01333,'hole 13 tee par 4',NULL,'Par 4',NULL,NULL,'Hole 13','Hole 13 at the San Antonio course.'),
(14,14,1,NULL,29.513,-98.5148,0.7,0.34667,'hole 14 tee par 4',NULL,'Par 4',NULL,NULL,'Hole 14','Hole 14 at the San Antonio course.'),
(15,15,1,NULL,29.513,-98.5098,0.7,0.68,'hole 15 tee par 3',NULL,'Par 3',NULL,NULL,'Hole 15','Hole 15 at the San Antonio course.'),
(16,16,1,NULL,29.5115,-98.5052,0.85,0.98667,'hole 16 tee par 4',NULL,'Par 4',NULL,NULL,'Hole 16','Hole 16 at the San Antonio course.'),
(17,17,1,NULL,29.5115,-98.5102,0.85,0.65333,'hole 17 tee par 5',NULL,'Par 5',NULL,NULL,'Hole 17','Hole 17 at the San Antonio course.'),
(18,18,1,NULL,29.5115,-98.5152,0.85,0.32,'hole 18 tee par 4',NULL,'Par 4',NULL,NULL,'Hole 18','Hole 18 at the San Antonio course.'),
(19,101,2,NULL,29.5108,-98.517,0.92,0.2,'range practice balls',NULL,'Practice bays with ball machines',NULL,'#TITLE#=Driving Range' || char(10) || '#WAITTIME#=Bay wait posted live' || char(10) || '#DISTANCE#=300 yd','Driving Range','Driving Range at the San Antonio course.'),
(20,102,2,NULL,29.5104,-98.511,0.96,0.6,'cart shuttle ride',NULL,'Shuttle from the clubhouse to the first tee',NULL,'#TITLE#=Cart Shuttle' || char(10) || '#WAITTIME#=Departures every 10 minutes' || char(10) || '#REQ_HEIGHT#=None','Cart Shuttle','Cart Shuttle at the San Antonio course.'),
(21,201,3,NULL,29.5109,-98.514,0.91,0.4,'putting clinic lesson',NULL,'Free putting clinic with the club pro',NULL,'#TITLE#=Putting Clinic' || char(10) || '#SHOWTIME#=Daily on the practice green','Putting Clinic','Putting Clinic at the San Antonio course.'),
(22,202,3,NULL,29.5108,-98.518,0.92,0.13333,'long drive show',NULL,'Watch the long drive champions',NULL,'#TITLE#=Long Drive Show' || char(10) || '#SHOWTIME#=Weekends at the range','Long Drive Show','Long Drive Show at the San Antonio course.'),
(23,301,4,NULL,29.5106,-98.5118,0.94,0.54667,'Burgers, Club Sandwich, Salads, Iced Tea','clubhouse_grill.png','Breakfast and lunch on the terrace',NULL,'#TITLE#=Clubhouse Grill' || char(10) || '#BUYAHEAD#=Order ahead at the pro shop','Clubhouse Grill','Clubhouse Grill at the San Antonio course.'),
(24,302,4,NULL,29.5147,-98.5192,0.53,0.05333,'Hot Dogs, Pretzels, Sports Drinks',NULL,'Snacks between the nines',NULL,'#TITLE#=Turn Snack Bar' || char(10) || '#DISTANCE#=Next to the 10th tee','Turn Snack Bar','Turn Snack Bar at the San Antonio course.'),
(25,401,5,NULL,29.5177,-98.506,0.23,0.93333,'restroom toilet',NULL,'Restrooms',NULL,NULL,'Restroom at Hole 4','Restroom at Hole 4 at the San Antonio course.'),
(26,402,5,NULL,29.5133,-98.519,0.67,0.06667,'restroom toilet',NULL,'Restrooms',NULL,NULL,'Restroom at Hole 13','Restroom at Hole 13 at the San Antonio course.'),
(27,403,5,NULL,29.5104,-98.5122,0.96,0.52,'restroom toilet clubhouse',NULL,'Restrooms',NULL,NULL,'Clubhouse Restroom','Clubhouse Restroom at the San Antonio course.'),
(28,501,6,NULL,29.5152,-98.5125,0.48,0.5,'heron pond wildlife birds',NULL,'Great blue herons nest here',NULL,'#TITLE#=Heron Pond' || char(10) || '#ANIMAL_SPECIES#=Ardea herodias' || char(10) || '#ANIMAL_RANGE#=North and Central America' || char(10) || '#ANIMAL_IUCN_STATUS#=Least Concern' || char(10) || '#ANIMAL_LOCATION#=7,8.0,14' || char(10) || '#ANIMAL_FACTS#=Herons stand still for minutes before striking','Heron Pond','Heron Pond at the San Antonio course.'),
(29,601,7,NULL,29.5107,-98.5125,0.93,0.5,'pro shop clubs balls gloves',NULL,'Clubs, balls and green fees',NULL,'#TITLE#=Pro Shop' || char(10) || '#ABOUT_TITLE#=About the Pro Shop' || char(10) || '#TICKETS#=Green fees and range cards' || char(10) || '#BUYAHEAD#=Book tee times online' || char(10) || '#BUYINPARK#=301,302','Pro Shop','Pro Shop at the San Antonio course.'),
(30,602,7,NULL,29.5107,-98.5125,-1,-1,'lessons instruction',NULL,'Private lessons with the club pro',NULL,'#TITLE#=Golf Lessons' || char(10) || '#BUYINPARK#=601','Golf Lessons','Golf Lessons at the San Antonio course.');
