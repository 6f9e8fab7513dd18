/*
 * Simulates a radio tuner behind the projection protocol: two radios, each with channel ranges and
 * a randomly generated, ascending program list whose entries carry random radio text. Requests to
 * tune, step, seek, scan, select or mute update the per-radio current station and the shared
 * active state, then report through the RadioEndpoint, usually a status response first and a
 * station notification after it. A Handler bound to the constructing thread runs the repeating
 * work: a metadata refresh every 20 s, a preset resend every 10 s and, while an upward scan is
 * active, a seek every 2 s. setRadioEndpoint must be called before any request and before the
 * first timer fires, since each of these paths calls the endpoint.
 */
package com.google.android.projection.protocol;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.android.projection.protocol.Radio.RadioStationInfo.MetaData;
import com.google.android.projection.protocol.Radio.RadioStationInfo.RdsData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Each overridden request method that returns an int returns the status of the last endpoint call
 * it makes, or STATUS_INVALID_INPUT when it rejects the radio id or station locally.
 */
public class RadioStub extends Radio {

  /**
   * Status codes sent to the endpoint and returned to callers; any other value a method returns
   * comes back from the endpoint.
   */
  private static final int STATUS_INVALID_INPUT = -20;
  private static final int STATUS_SUCCESS = 0;
  private static final String TAG = "RadioStub";
  /**
   * Pool of RDS radio text; generateMetaData picks an index uniformly with nextInt(length), so an
   * entry that appears twice is twice as likely to be chosen.
   */
  private static final String[] mRadioTextTable = {
    "Pablo Honey - Radiohead",
    "Kind Of Blue (Legacy Edition) - Miles Davis",
    "Audioslave - Audioslave",
    "Disney's Greatest Volume 1 - Various",
    "The Essential Billy Joel - Billy Joel",
    "All Eyez On Me - 2Pac",
    "Lest We Forget - The Best Of - Marilyn Manson",
    "Sublime - Sublime",
    "Backstreet Boys - Backstreet Boys",
    "The Essential Bruce Springsteen - Bruce Springsteen",
    "Moondance - VAN MORRISON",
    "Tracy Chapman - Tracy Chapman",
    "The Essential Clash - The Clash",
    "Toxicity - System Of A Down",
    "Anthology: Through The Years - Tom Petty And The Heartbreakers",
    "Spice - Spice Girls",
    "Life After Death - The Notorious B.I.G.",
    "Time Well Wasted - Brad Paisley",
    "Continuum - John Mayer",
    "Come Away With Me - Norah Jones",
    "Three Cheers For Sweet Revenge - My Chemical Romance",
    "FutureSex_LoveSounds - Justin Timberlake",
    "Ocean Avenue - Yellowcard",
    "City Of Evil - Avenged Sevenfold",
    "Your Man - Josh Turner",
    "RENT - Original Motion Picture Soundtrack - RENT Soundtrack",
    "Begin To Hope - regina spektor",
    "The Poison (Deluxe Version) - Bullet For My Valentine",
    "Robbers & Cowards - Cold War Kids",
    "In the Aeroplane Over the Sea - Neutral Milk Hotel",
    "Tragic Kingdom - No Doubt",
    "Because Of The Times - Kings Of Leon",
    "Bangarang EP - Skrillex",
    "Parachutes - Coldplay",
    "The Essential Daryl Hall & John Oates - Daryl Hall & John Oates",
    "RIOT! - Paramore",
    "Wicked - Various Artists",
    "Viva La Vida Or Death And All His Friends - Coldplay",
    "The Essential Paul Simon - Paul Simon",
    "Boxer - The National",
    "Sound Of Silver - LCD Soundsystem",
    "Little Voice - Sara Bareilles",
    "The Reminder - Feist",
    "Taylor Swift - Taylor Swift",
    "The Temper Trap - The Temper Trap",
    "Coco - Colbie Caillat",
    "19 - Adele",
    "Exile On Mainstream - Matchbox Twenty",
    "So Wrong, It's Right - All Time Low",
    "Saturdays = Youth - M83",
    "Lady Antebellum - Lady Antebellum",
    "Crystal Castles - Crystal Castles",
    "It's Not Me, It's You - Lily Allen",
    "Now You're Gone - Basshunter",
    "Heavier Things - John Mayer",
    "Peaceful, The World Lays Me Down - Noah And The Whale",
    "Breakaway - Kelly Clarkson",
    "Dark Horse - Nickelback",
    "Songs For You, Truths For Me - James Morrison",
    "Be OK - Ingrid Michaelson",
    "Homesick - A Day To Remember",
    "R.O.O.T.S. - Flo Rida",
    "Californication - Red Hot Chili Peppers",
    "21st Century Breakdown - Green Day",
    "City Of Black & White - Mat Kearney",
    "Aim and Ignite [Deluxe Version] - fun.",
    "Raymond v Raymond - Usher",
    "Breakthrough - Colbie Caillat",
    "Dear Agony - Breaking Benjamin",
    "The Very Best Of Enya - Enya",
    "Michael Jackson's This Is It - Michael Jackson",
    "My World - Justin Bieber",
    "Immersion - Pendulum",
    "B.o.B Presents: The Adventures of Bobby Ray - B.o.B",
    "Jason Derulo - Jason Derulo",
    "Tourist History - Two Door Cinema Club",
    "Love Like Crazy - Lee Brice",
    "Brothers - The Black Keys",
    "High Violet (Expanded Edition) - The National",
    "The Shepherd's Dog - Iron and Wine",
    "Black Sands - Bonobo",
    "Meet The Orphans - Don Omar",
    "To The Sea - Jack Johnson",
    "Nightmare - Avenged Sevenfold",
    "Euphoria - Enrique Iglesias",
    "Mylo Xyloto - Coldplay",
    "Speak Now - Taylor Swift",
    "All About Tonight - Blake Shelton",
    "You Get What You Give - Zac Brown Band",
    "The Essential Dixie Chicks - Dixie Chicks",
    "Sidewalks - Matt & Kim",
    "The Band Perry - The Band Perry",
    "Leave A Whisper - Shinedown",
    "Enema Of The State - blink-182",
    "The King Is Dead - The Decemberists",
    "Scary Monsters and Nice Sprites EP - Skrillex",
    "34 Number Ones - Alan Jackson",
    "Fleet Foxes - Fleet Foxes",
    "Pink Friday - Nicki Minaj",
    "Sale El Sol - Shakira",
    "Get Closer (Deluxe Version) - Keith Urban",
    "Timestretch - Bassnectar",
    "Man On The Moon II: The Legend Of Mr. Rager - Kid Cudi",
    "Holding Onto Strings Better Left to Fray (Deluxe Version) - Seether",
    "Raw - Hopsin",
    "Prince Royce - Prince Royce",
    "Enjoy Yourself - Billy Currington",
    "American Tragedy - Hollywood Undead",
    "Victorious: Music From The Hit TV Show feat. Victoria Justice - Victorious Cast",
    "Vices & Virtues - Panic! At The Disco",
    "Wasting Light - Foo Fighters",
    "Goblin (Deluxe Edition) - Tyler, The Creator",
    "Young the Giant - Young the Giant",
    "Grouplove - Grouplove",
    "We The Best Forever - DJ Khaled",
    "Ritual Union - Little Dragon",
    "Circuital - My Morning Jacket",
    "When The Sun Goes Down - Selena Gomez & The Scene",
    "Planet Pit (Deluxe Version) - Pitbull",
    "In Light - Givers",
    "Section.80 - Kendrick Lamar",
    "Divergent Spectrum - Bassnectar",
    "Neighborhoods - blink-182",
    "Mayday Parade - Mayday Parade",
    "Neon - Chris Young",
    "Within and Without - Washed Out",
    "Never Trust A Happy Song - Grouplove",
    "Unbroken - Demi Lovato",
    "Vows - Kimbra",
    "Audio, Video, Disco. - Justice",
    "Take A Back Road - Rodney Atkins",
    "Life Is Good - Nas",
    "Halfway To Heaven - Brantley Gilbert",
    "Fire & Ice - Kaskade",
    "Strange Clouds - B.o.B",
    "What We Saw From The Cheap Seats - Regina Spektor",
    "Glee: The Music, Volume 7 - Glee Cast",
    "Pink Friday ... Roman Reloaded - Nicki Minaj",
    "Born To Die - Lana Del Rey",
    "Reign of Terror - Sleigh Bells",
    "My Head Is An Animal - Of Monsters and Men",
    "channel ORANGE - Frank Ocean",
    "Love Is A Four Letter Word - Jason Mraz",
    "The Hunger Games: Songs From District 12 And Beyond - Various Artists",
    "Visions - Grimes",
    "Handwritten - The Gaslight Anthem",
    "The Idler Wheel Is Wiser Than the Driver of the Screw and Whipping Cords Will Serve You More Than Ropes Will Ever Do - Fiona Apple",
    "Neck Of The Woods - Silversun Pickups",
    "Changed - Rascal Flatts",
    "Blown Away - Carrie Underwood",
    "The Lateness Of The Hour - Alex Clare",
    "Welcome To The Fishbowl - Kenny Chesney",
    "Dance Again...The Hits - Jennifer Lopez",
    "Part Of Me - Katy Perry",
    "We Found Love - Rihanna",
    "Tha Carter IV - Lil Wayne",
    "Pink Friday (Deluxe Edition) - Nicki Minaj",
    "Parachutes - Coldplay",
    "The Marshall Mathers LP - Eminem",
    "The Way - Benedict Francis",
    "Hot Rocks (1964-1971) (Remastered) - The Rolling Stones",
    "Stammtischzeit 2 - Diverse",
    "Give Me Everything (Feat. Afrojack, Nayer & Ne-Yo) - Pitbull",
    "Vapour - Tom Garrad-Cole",
    "Yeezus - Kanye West",
    "Femme Fatale (Deluxe Version) - Britney Spears",
    "Rendezvous - Walter Beasley",
    "Primetime - Baby Oliver",
    "Sasakyan Kita - K And The Boxers",
    "Power Trip (feat. Miguel) - J. Cole",
    "The Very Best Of Enya (Deluxe) - Enya",
    "Frozen (Original Motion Picture Soundtrack) - Various Artists",
    "Distant Lights - Burial",
    "Mastermind (Deluxe) - Rick Ross",
    "Swimming Pools (Drank) - Kendrick Lamar",
    "Dear Agony - Breaking Benjamin",
    "Greatest Hits - Fleetwood Mac",
    "Gian Francesco Malipiero: Endecatode - Maria Chiara Pavone",
    "Motivation and Watertower Grammer - Work Of Saws",
    "Need You Now - Lady Antebellum",
    "My Head Is An Animal - Of Monsters And Men",
    "Tembang Sunda: Classical Music from West Java, Indonesia - Ida Widawati",
    "Empire State Of Mind (Pt. II) - W.C.D.A.",
    "Tulpentussi E.P. - Krischmann & Klingenberg",
    "An Awesome Wave - alt-J",
    "Tha Carter III - Lil Wayne",
    "California 37 - Train",
    "Saxo de Oro - Sax Gold",
    "Doggystyle - Snoop Dogg",
    "The Hits - Brian Poole",
    "Rearviewmirror: Greatest Hits, 1991-2003 - Pearl Jam",
    "Inside - James Collins",
    "Never Be Yourself - Count Zero",
    "Best Sexy Songs Vol.2 - The Romantic Band",
    "Classical Poems - Various Artists",
    "I Like Girls In Russia - Thou",
    "4 - Beyonce",
    "Native (Deluxe) - OneRepublic",
    "La Historia - Carlos Ponce",
    "Spirtual Moves 3 - Acid Germs - Various Artists",
    "Contra - Vampire Weekend",
    "I Am Not A Human Being - Lil Wayne",
    "Sorry For Party Rocking - LMFAO",
    "Warrior (Deluxe Version) - Ke$ha",
    "Lil’ Troy Presents Parking Lot Pimpin’ - SK",
    "Radioactive (Explicit Version) - YelaWolf",
    "Soul of Istanbul - Soul of Istanbul",
    "Naked Emperor - Naked Emperor",
    "Asana: Music - Various",
    "Pink Friday ... Roman Reloaded - Nicki Minaj",
    "The Disparrows - The Disparrows",
    "Voices of the Cathedral - A Celebration Of A Cappella Chamber Music - Voices Of The Cathedral",
    "Some Girls (Deluxe Version) - The Rolling Stones",
    "Stronger (Deluxe Version) - Kelly Clarkson",
    "Vedette - Babasonicos",
    "The Come Ons - The Come Ons",
    "Collide With The Sky - Pierce The Veil",
    "The Foundation - Zac Brown Band",
    "How To Love - Lil Wayne",
    "T-Bone & Ty-Rat - T-Bone & Ty-Rat",
    "The Lumineers - The Lumineers",
    "Son of Sulphur - Crowpath",
    "Brushfire Fairytales (Bonus Version) - Jack Johnson",
    "The Networks, The Circuits, The Streams, The Harmonies - Burnside Project",
    "Redeverything - Don Diego The Blood",
    "She Wants EP - Lee Picton",
    "M-Guixx - Jumping Self",
    "Muthana Muthukumara - Pushpavanam Kuppusamy",
    "Da Master's Plan - M Ownly",
    "Reggae Mentalists (Caribbean Reggae Flavors) - Various Artists",
    "Parifornie - 3010",
    "Do Or Die - Ant Banks",
    "New Traditions - Southern Illinois University Edwardsville Wind Symphony",
    "Stand Beside Me in the Sun - Mark Nevin",
    "The Blueprint 3 - JAY Z",
    "Swingin' Lena Horne - Lena Horne",
    "Evanescence (Deluxe Version) - Evanescence",
    "Section.80 - Kendrick Lamar",
    "Punkrock´s Dead - South City Locos",
    "Lost Highway Saloon - Johnny Bush",
    "OK Computer - Radiohead",
    "De Dragul Tau (For Your Sake) - Marcel Pavel",
    "Khodah Negadar - Parsa",
    "Can't Get Enough - Tellex",
    "Missing You EP - Thomas Braxe",
    "Finally Famous - Big Sean",
    "Speakerboxxx/The Love Below - OutKast",
    "15 Hits - Ricky Naranjo Y Los Gamblers",
    "Live From The Greenhouse - Susan Unger",
    "Singendes Bayernland - Various Artists",
    "Unutulmaz Malatya Ezgileri - Nusret Gümüşboğa",
    "So Far Gone - Drake",
    "Detour Allure - Charlemagne",
    "Born This Way - Lady Gaga",
    "Frutta Latina Best Latin America, Vol. 1 - Gruppo Latino",
    "Looking 4 Myself (Deluxe Version) - Usher",
    "Arrolos de Salitre - Xabier Díaz e Guillerme Fernández",
    "American Capitalist (Deluxe) - Five Finger Death Punch",
    "The Wall (2011 - Remaster) - Pink Floyd",
    "Greatest Hits - Guns N' Roses",
    "Late Night Lounge - Hillton FM",
    "Billie Holiday - Live (Digitally Remastered) - Billie Holiday",
    "Bon Iver - Bon Iver",
    "Love Me (Feat. Future, Drake) - Lil Wayne",
    "The Call - Gotthard",
    "Vampire Weekend - Vampire Weekend",
    "Firefly - Denga, Manus",
    "Karat 1 - Karat",
    "Stranger Than Fiction - Kevin Gates",
    "Viva La Vida - Prospekt's March Edition - Coldplay",
    "Pavement Tune - The Frames",
    "Because Of You - Ne-Yo",
    "Oracular Spectacular - MGMT",
    "Incarcerated (Explicit) - Lil' Boosie",
    "Talk That Talk - Rihanna",
    "Scary Monsters And Nice Sprites - Skrillex",
    "Miami Swipe - PJ Pooterhoots",
    "B'Day (Deluxe Edition) - Beyonce",
    "Demian + Bonus Track - L'Aura",
    "Have You Ever Been Mellow - Party Animals",
    "Love, God & Radio - Opus",
    "Barefoot Blue Jean Night - Jake Owen",
    "Made4You - Funk & Soda",
    "Gavin Glass & The Holy Shakers - Gavin Glass",
    "Lego House (In The Style Of Ed Sheeran) - Ameritz Audio Karaoke",
    "Spotlight (Originally Performed by Gucci Mane Feat. Usher) - DJ Cover This",
    "The Eminem Show - Eminem",
    "13 Mejores Exitos - Chalino Sanchez",
    "Jazz Monster - Shazz Man",
    "Fortune (Deluxe Version) - Chris Brown",
    "Flockaveli - Waka Flocka Flame",
    "Neddi Omri La Holande - Amine Titi",
    "The Very Best Of The Doors (Bonus Tracks) - The Doors",
    "By Dingo - Peter's Farm",
    "Drive By - Train",
    "Random Access Memories - Daft Punk",
    "Tu Cárcel - K-3",
    "Riot! (With Bonus Track) - Paramore",
    "TM:103 Hustlerz Ambition (Deluxe) - Jeezy",
    "Port Of Miami - Rick Ross",
    "En Joan i els dofins - Carme Solé Vendrell",
    "Can't stop - Alain Bax",
    "Strauss: Complete Chamber Music, Vol. 1 - Music For Piano Quartet - Wolfgang Sawallisch",
    "The Adventures Of Dura Hale - Dura Hale",
    "Swan Songs (Parental Advisory) - Hollywood Undead",
    "Imagine Me - Personalized Music For Kids: Nayeli - The Personalized Kid Music Band",
    "Late Registration - Kanye West",
    "Pure Heroine - Lorde",
    "Dubois: Piano Trios Nos. 1-2 / Promenade Sentimentale / Cantilene - Trio Hochelaga",
    "The K.I.S.S.THEORY - Will Tell",
    "Kids Collection - Tributo Infantil a Estopa - The Harmony Group y Alfred Tapscott",
    "Trunk Muzik 0-60 (Parental Advisory) - YelaWolf",
    "In Love - Toosmooth~l.O.E",
    "Bryan Edington - Bryan Edington",
    "Finally Rich (Deluxe Edition) - Chief Keef",
    "The Idiot - Iggy Pop",
    "The Slim Shady LP - Eminem",
    "We Are Young Money - Young Money",
    "Viva La Vida Or Death And All His Friends - Coldplay",
    "The Neutrals - The Neutrals",
    "King Of The Blues Guitar - Albert King",
    "The Black Album - JAY Z",
    "Breakaway - Kelly Clarkson",
    "All The Right Reasons (Bonus Tracks) - Nickelback",
    "If This Was A Movie - Taylor Swift",
    "What Separates Me From You - A Day To Remember",
    "Who Wants Spaghetti? - Pierce Fulton",
    "Glee: The Music, The Christmas Album Volume 2 - Glee Cast",
    "Saboreando Pasodobles - Pasodobles",
    "Port Of Morrow - The Shins",
    "Drank In My Cup - Kirko Bangz",
    "40oz To Freedom (Parental Advisory) - Sublime",
    "Blunderbuss - Jack White",
    "Next Level - Bruno Renno",
    "Armando Hernandez Rey De La Musica Tropical - Armando Hernandez",
    "Up All Night - Kip Moore",
    "I'm Back - Glaze Cabana",
    "Deep Nrg 2010 - Remaster",
    "Scream & Shout (feat. Britney Spears) - will.i.am",
    "Cuba: Contradanzas & Danzones - Rotterdam Conservatory Orquesta Típica",
    "Pink Friday: Roman Reloaded - The Re-Up - Nicki Minaj",
    "The Hits of Selena - Studio Musicians",
    "Music - ILS",
    "Jak tam jest - Seweryn Krajewski",
    "Lullabye Mood - Lullabye Mood",
    "Solid State Recital - Puressence",
    "Mystery Love - Kevin Bazinet",
    "Prism (Deluxe Edition) - Katy Perry",
    "Kanashiki Kuchibue - Single - Hibari Misora",
    "Relapse: Refill - Eminem",
    "Red River Blue (Deluxe) - Blake Shelton",
    "The Truth About Love (Edited) - Pink",
    "Metanoia - Porcupine Tree",
    "Covered In Love EP - The Duke Spirit",
    "The R.E.D. Album - The Game",
    "Here I Stand - Usher",
    "More Monsters And Sprites - Skrillex",
    "F.A.M.E. - Chris Brown",
    "Beat Down - Downstait",
    "F.A.M.E. (Deluxe Version) - Chris Brown",
    "Hands All Over (Deluxe) - Maroon 5",
    "Strauss, R.: Salome - Reiner Goldberg",
    "Best of Zoroofchi - Yaghob Zoroofchi",
    "Paganini: 24 Capricci - Salvatore Accardo",
    "Scream - Usher",
    "Night Train - Jason Aldean",
    "Tourist History - Two Door Cinema Club",
    "Whistle - Flo Rida",
    "It Will Rain - Bruno Mars",
    "Cantando Por La Paz - Sin Kontrol",
    "Born To Die (Bonus Track Version) - Lana Del Rey",
    "Classical Ringtones - The Ringtones",
    "The Heist - Macklemore & Ryan Lewis",
    "Smoke & Mirrors - Lifehouse",
    "Apiti, vol. 3 - Nicholas",
    "Actuar Para Vivir - Juan Carlos Baglietto",
    "Tonights The Night (Moombahton Remixes) - Tommie Sunshine",
    "Power To The People - Protest Songs - Various Artists",
    "The Christmas Song - The O'Neill Brothers",
    "Undun (Explicit Version) - The Roots",
    "Brotid - Runi Brattaberg",
    "34 Number Ones - Alan Jackson",
    "Wide Open - Jason Aldean",
    "Just Like You - Keyshia Cole",
    "Ruth Etting, Vol. 1 - Ruth Etting",
    "Based on a T.R.U. Story (Deluxe Version) - 2 Chainz",
    "Exclusive: The Forever Edition - Chris Brown",
    "Bangerz (Deluxe Version) - Miley Cyrus",
    "Elephant - The White Stripes",
    "The 20/20 Experience - Justin Timberlake",
    "Trap Lord - A$AP Ferg",
    "The Complete John Peel Sessions (BBC Version) - The House Of Love",
    "Let's Dance Band Stand - Don Downs",
    "Smooth Jazz Tropical Paradise - The Wave Runners",
    "Little Broken Hearts - Norah Jones",
    "The Melody Stuart Project - Amy Profaci",
    "No Lie (feat. Drake) - 2 Chainz",
    "Hell: The Sequel (Deluxe Version) - Bad Meets Evil",
    "18 Months - Calvin Harris",
    "Sigh No More - Mumford & Sons",
    "The Head And The Heart - The Head and the Heart",
    "Ciara - Ciara",
    "The Blueprint (Deluxe Edition) - JAY Z",
    "A Different Kind Of Truth - Van Halen",
    "Beethoven, L. van: Piano Sonatas Vol. 1 - Timothy Ehlen",
    "Tha Carter II - Lil Wayne",
    "Tunnels & Pathways - Chad Hatcher",
    "Modern Vampires Of The City - Vampire Weekend",
    "Clarity - Zedd",
    "En İyileriyle Ayla Algan - Ayla Algan",
    "Blue Slide Park - Mac Miller",
    "Su Vida Artistica Vol. 1 - Olga Guillot",
    "Tell Me How - Faarsheed",
    "F.A.M.E. (Deluxe) - Chris Brown",
    "Some Hearts - Carrie Underwood",
    "Changed (Deluxe Edition) - Rascal Flatts",
    "El Primero - Jamon del Mar",
    "Melodías del Ayer - Imelda Cadavid",
    "En La Orilla - Pamela Rodriguez",
    "Stankonia - OutKast",
    "Fortune (Deluxe Version) - Chris Brown",
    "5 O'clock - T-Pain",
    "Gangnam Style (    \u2b13__  \u06d3 _) - PSY",
    "The Hunger Games: Songs From District 12 And Beyond - Various Artists",
    "Back In Time - Corona",
    "For Emma, Forever Ago - Bon Iver",
    "Body Bombshell - Citizen Kain",
    "Night Visions - Imagine Dragons",
    "Suite Collection Vol.18 - Giuseppe Renne",
    "Autobiography - The Hit Parade",
    "Canzonissima, vol. 2 - High School Music Band",
    "Tegami - the free style",
    "Best Of (Deluxe Edition) - George Strait",
    "The Greatest Hits 1970-2002 (Double US CD) - Elton John",
    "Chopsocky - Small",
    "Project X: Original Motion Picture Soundtrack (Deluxe Edition) - Various Artists",
    "Hi Power 2005 - Hi Power Soldiers",
    "Lord Arthur - Lord Arthur & Marko Matematiko",
    "Quiero Amar A Otra - Indio",
    "Karaoke (with Competition Edits) - I Must Be a Star - Musical Creations Studio Musicians (Karaoke)",
    "80's Star - Laera",
    "Seine Grossten Erfolge, Vol. 9 - Peter Alexander",
    "Do it 2 nite - Rockefeller",
    "Nostalfi - NarkoSky",
    "DINOZAUR\u00d6W SWIAT WITA CIE - Dinozaury",
    "Save Rock And Roll - Fall Out Boy",
    "Nosferatu (O.S.T.) - Popol Vuh",
    "Sólo Azúcar - Azucar Moreno",
    "Platinum & Gold Collection - Tito Puente",
    "#1 Girl - Mindless Behavior",
    "Soft and Easy, Vol. 1 - The Syd Dale Combo",
    "Taylor Swift - Taylor Swift",
    "The Marshall Mathers LP 2 (Deluxe) - Eminem",
    "King - T.I.",
    "I Owe You Nothing - EP - S.O.S.",
    "Ready To Die (Remastered) - The Notorious B.I.G.",
    "All The Little Lights - Passenger",
    "9 West, Incl Markus Lange Remix - 9 West",
    "Mercy - Kanye West",
    "Year Of The Monkey - Tommy Guerrero",
    "rEVOLVEr (Deluxe Version) (Parental Advisory) - T-Pain",
    "Südlich von mir - Roland Kaiser",
    "Lights - Ellie Goulding",
    "Doggin' It - [The Dave Cash Collection] - Earl King",
    "Glad You Came - The Wanted",
    "8701 - Usher",
    "Automatic EP - AIRBUS MODULAR",
    "Amplificarse - Valerio Rinaldi",
    "Aitara - Värttinä",
    "Dancing In The Street (Performed live on The Ed Sullivan Show/1965) - Martha & The Vandellas",
    "Da Capo - Ace of Base",
    "Present The Rooftop - Jim Jones & Webstar",
    "Itself - Fishtank [No. 9]",
    "Blown Away - Carrie Underwood",
    "Aim And Ignite [Deluxe Version] - fun.",
    "Wanderers Forever - American Werewolves",
    "Man On The Moon II: The Legend Of Mr. Rager - Kid Cudi",
    "Heartbeat - Single (Lounge Version) - Fly 2 Project",
    "The MF Life (Deluxe Version) - Melanie Fiona",
    "Kyss The Girl - Kyss Major",
    "Foerster: Violin Concertos - Ivan Zenaty",
    "Dangerously In Love - Beyonce",
    "Bible Songs For Kids - Volume 2 - St. John Children's Choir",
    "Sardaxou 6 - Cobla Contemporània",
    "Potion - Down Low",
    "Si Me Estas Escuchando - Nocivo",
    "Good Feeling - Flo Rida",
    "Countach: The Remixes - The Cassettes",
    "Hurry Up We're Dreaming - M83",
    "G-Spot - Gerald Levert",
    "My Kinda Party - Jason Aldean",
    "The Massacre (Deluxe Edition) - 50 Cent",
    "Houari Manar - Houari Manar",
    "Nature’s Songs (Nature Sounds) - Nature Sound Collection",
    "Fearless: Platinum Edition - Taylor Swift",
    "Ceremonials (Deluxe Edition) - Florence & The Machine",
    "Denuwan - Iraj",
    "Bad (Feat. Tiara Thomas) - Wale",
    "Real Emotional - Curtis Stigers",
    "Urban Legend - T.I.",
    "Sahara (Music from and Inspired by the Motion Picture) - Various Artists",
    "Tribute to the Blues - Mietek Blues Band",
    "Traditional Folk Ballads From Ireland - Tara",
    "19 - Adele",
    "Stars Dance - Selena Gomez",
    "Camp Rock 2: The Final Jam - Cast of Camp Rock 2",
    "Haciendo Historia - Banda El Recodo De Cruz Liz rraga",
    "The Promise - Bruce Springsteen",
    "Magna Carta... Holy Grail - JAY Z",
    "Derivatives - William Fitzsimmons",
    "September EP - St. Lucia",
    "Who The F*** Are Arctic Monkeys? - Arctic Monkeys",
    "Oblivion Hymns - Hammock",
    "Write Your Story - Francesca Battistelli",
    "Breathe - Faith Hill",
    "I See It Now - Tracy Lawrence",
    "Frick Park Market - Single - Mac Miller",
    "Me And My Uke - Never Shout Never",
    "My Nigga - YG",
    "Sex You - Bando Jonez",
    "Peter Rosenberg x Ecko Present: The New York Renaissance - Various Artists",
    "All You Can Eat - Steel Panther",
    "Greatest Hits - Sixpence None The Richer",
    "Violator [digital version] - Depeche Mode",
    "Clubhouse Vol. 2 - Various Artists",
    "Fantasy EP (Remix) - MS MR",
    "Enamorada de Ti - Selena",
    "The Road To Here - Little Big Town",
    "Love Songs - Destiny's Child",
    "Diamond Rio - Diamond Rio",
    "The Well Pennies [EP] - The Well Pennies",
    "Selfish Machines (Reissue) - Pierce The Veil",
    "Meet The Orphans - Don Omar",
    "The Blue Print - JAY-Z",
    "Flume - Flume",
    "Classical Chillout - Various Artists",
    "Live In London - Birdy",
    "Looking Glass - Looking Glass",
    "Double Take - Shawn McDonald - Shawn McDonald",
    "Home - Phillip Phillips",
    "B'Day Deluxe Edition - Beyonce",
    "Brother Bear - Phil Collins",
    "Almeria - Lifehouse",
    "The Complete Box - The Replacements",
    "Nation Of Heat Ep - Joe Pug",
    "The Essential Bill Withers - Bill Withers",
    "Drop That #NaeNae - Single - We Are Toonz",
    "A State Of Trance Episode 656 (A State Of Trance 2014 Special) - Armin van Buuren",
    "In My Veins - Andrew Belle",
    "The Foundation - Zac Brown Band",
    "Hippie Flipp - Hippie Flipp",
    "Light Up Gold - Parquet Courts",
    "Silent Treatment - Highasakite",
    "Don't Wanna Dance - M",
    "Anchor - Mindy Gledhill",
    "Realmente Lo Mejor - Julieta Venegas",
    "Greatest Hits - Nas",
    "The Fray - The Fray",
    "Monstercat - Best of 2012 - Various Artists",
    "Get Up (Rattle) - Bingo Players",
    "Indigoism - The Underachievers",
    "SoundWaves EP - Tribal Seeds",
    "All Bad - Justin Bieber",
    "The Best of Rascal Flatts LIVE - Rascal Flatts",
    "Ed Sheeran - Spotify Session - Ed Sheeran",
    "Lanterns - Son Lux",
    "La Roux - La Roux",
    "Call of Duty: Modern Warfare 2 - Hans Zimmer",
    "Grandes  xitos Remezclados Y Remasterizados - Los Angeles Azules",
    "B.o.B Presents: The Adventures of Bobby Ray - B.o.B",
    "Clumsy - Our Lady Peace",
    "Rhino Hi-Five: Metal - Various Artists",
    "Beacon - Two Door Cinema Club",
    "Awake - Skillet",
    "Young & Sick - Young & Sick",
    "Little Games - The Colourist",
    "A Real Hero EP - College",
    "Cavalier Youth - You Me At Six",
    "Slow Me Down - Sara Evans",
    "Rude - Magic!",
    "Introducing The City Harmonic - The City Harmonic",
    "Soy Mexicano - Los Huracanes Del Norte",
    "MDNA - Madonna",
    "Comeback Cadillac - The Weeks",
    "Glow - Royal Teeth",
    "Seven's Travels - Atmosphere",
    "Ai Se Eu Te Pego - Michel Tel",
    "Walk The Line - Original Motion Picture Soundtrack - Original Soundtrack",
    "Covered N Money - Future",
    "Unplugged - Alicia Keys",
    "Song Review: A Greatest Hits Collection - Stevie Wonder",
    "Jars Of Clay - Jars Of Clay",
    "Chill Music, Romantic Dinner Party, Cool Instrumental Songs, Chill Songs, Dinner Guitar, Acoustic Background Guitar, Cool Music - Relaxing Instrumental Jazz Ensemble",
    "Dear Miss Lonelyhearts - Cold War Kids",
    "Hands All Over - Maroon 5",
    "Rome - Danger Mouse",
    "Wonders Of The World - Long Beach Dub Allstars",
    "Duran Duran [The Wedding Album] - Duran Duran",
    "I Wish You Would - DJ Khaled",
    "So Jealous - Tegan And Sara",
    "Day & Age - The Killers",
    "Reloaded 1 - Jawga Boyz",
    "Causers Of This - Toro Y Moi",
    "Uprising - Bob Marley & The Wailers",
    "Lotus (Deluxe Version) - Christina Aguilera"
  };
  /**
   * Shared by generateMetaData and generateProgramList; it is created first in the constructor
   * because both run during construction.
   */
  private final Random mRandom;
  /**
   * Searched linearly by getRadioProperties(int); entries are changed in place by
   * configureChannelSpacing, and getRadioProperties() hands out this same list.
   */
  private List<RadioProperties> mRadioProperties;
  /**
   * Program list per radio id, built once in the constructor and never replaced;
   * ProgramListUpdateRunnable only swaps the metaData of its entries. findNextStation relies on
   * each list being in ascending channel order, which generateProgramList produces.
   */
  private final SparseArray<List<RadioStationInfo>> mProgramLists;
  /**
   * Last station per radio id, so selectRadio resumes a radio where it was left. seek and scan
   * store the program-list objects themselves, so their metadata follows the periodic refresh;
   * step and tune store new objects holding a copied metadata reference.
   */
  private SparseArray<RadioStationInfo> mCurrentStation;
  /**
   * Pending scan task; a new scan replaces it, and cancel, seek, step, tune and scan remove it
   * from the Handler before doing anything else, so at most one scan task is queued at a time.
   */
  private ScanRunnable mScanRunnable;
  /**
   * Guards writes of activeRadioId and stationInfo in mRadioState so the pair is changed together.
   */
  private final Object mRadioStateLock;
  /**
   * Holds the active radio id, its station and the preset lists; every successful tune, step,
   * seek, scan or select overwrites the first two.
   */
  private RadioState mRadioState;
  /**
   * Created without a Looper argument, so it is tied to the constructing thread's Looper and every
   * periodic runnable executes on that thread.
   */
  private final Handler mHandler;
  /**
   * Output side for all responses and notifications; null until setRadioEndpoint is called.
   */
  private Radio.RadioEndpoint mRadioEndpoint;

  /**
   * Construction order matters: mRandom must exist before generateMetaData runs, mRadioState
   * before the loop reads its active radio and station, and mRadioProperties before
   * generateProgramList, which finds the radio through getRadioProperties.
   */
  public RadioStub() {
    mRandom = new Random();
    mProgramLists = new SparseArray<List<RadioStationInfo>>();
    mRadioStateLock = new Object();
    // Four preset lists of six presets each are built; each StationPresetList pairs a list name
    // and the radio ids it applies to with its presets.
    List<StationPresetList> presets = new ArrayList<>();
    List<Integer> validRadioIds = new ArrayList<>(Arrays.asList(1));
    List<StationPreset> presetList = new ArrayList<>(Arrays.asList(
        new StationPreset(1, 89400000,    0),
        new StationPreset(1, 90100000,    0),
        new StationPreset(1, 94200000,    0),
        new StationPreset(1, 96800000,    0),
        new StationPreset(1, 98700000,    0),
        new StationPreset(1, 99900000,    0)
        ) );
    presets.add(new Radio.StationPresetList("FM1", validRadioIds, presetList));
    validRadioIds = new ArrayList<>(Arrays.asList(1));
    presetList = new ArrayList<>(Arrays.asList(
        new StationPreset(1, 89400000,    0),
        new StationPreset(1, 93100000,    0),
        new StationPreset(1, 104200000,    0),
        new StationPreset(1, 93800000,    0),
        new StationPreset(1, 98700000,    0),
        new StationPreset(1, 89200000,    0)
        ) );
    presets.add(new Radio.StationPresetList("FM2", validRadioIds, presetList));
    validRadioIds = new ArrayList<>(Arrays.asList(1));
    presetList = new ArrayList<>(Arrays.asList(
        new StationPreset(1, 105400000,    0),
        new StationPreset(1, 90100000,    0),
        new StationPreset(1, 90200000,    0),
        new StationPreset(1, 93800000,    0),
        new StationPreset(1, 90700000,    0),
        new StationPreset(1, 101900000,    0)
        ) );
    presets.add(new Radio.StationPresetList("FM3", validRadioIds, presetList));
    validRadioIds = new ArrayList<>(Arrays.asList(0));
    presetList = new ArrayList<>(Arrays.asList(
        new StationPreset(0, 6800000,    0),
        new StationPreset(0, 7900000,    0),
        new StationPreset(0, 8100000,    0),
        new StationPreset(0, 9800000,    0),
        new StationPreset(0, 10800000,    0),
        new StationPreset(0, 1120000,    0)
        ) );
    presets.add(new Radio.StationPresetList("AM1", validRadioIds, presetList));

    // The fields of this initial station, including its metadata reference, are copied into a new
    // RadioStationInfo for the active radio's mCurrentStation entry in the loop below.
    mRadioState = new RadioState(
        true, false, 2,
        new Radio.RadioStationInfo(1, 95700000, 0, generateMetaData()),
        new ArrayList<>(),
        presets);

    // Arrays.asList gives a fixed-size list, so radios cannot be added or removed later, only
    // their fields changed.
    mRadioProperties = Arrays.asList(
        new RadioProperties(1, 0,
                            Arrays.asList(new Range(580000, 1100000)),
                            Arrays.asList(10000), 10000,
                            true, 1, 0,
                            false, false, 0,
                            false, false, 0),
        new RadioProperties(2, 1,
                            Arrays.asList(new Range(88000000, 108000000)),
                            Arrays.asList(100000, 200000), 100000,
                            true, 1, 2,
                            true, true, 1,
                            false, false, 0));
    // Filled in the loop below, so every radio id in mRadioProperties has both a program list and
    // a current station before any request arrives.
    mCurrentStation = new SparseArray<>();
    for (RadioProperties radio : mRadioProperties) {
      mProgramLists.put(radio.radioId, generateProgramList(radio.radioId));
      // The active radio starts on the initial station; the others start at the bottom of their range
      if (radio.radioId == mRadioState.activeRadioId) {
        mCurrentStation.put(radio.radioId,
                            new Radio.RadioStationInfo(radio.type, mRadioState.stationInfo.channel, mRadioState.stationInfo.subChannel, mRadioState.stationInfo.metaData));
      } else {
        // radio.type becomes the station's radio type, and only the first range's minimum is used,
        // which is the lowest channel when the ranges are ascending.
        mCurrentStation.put(radio.radioId,
                            new Radio.RadioStationInfo(radio.type, radio.channelRange.get(0).min, 0, generateMetaData()));
      }
    }
    mHandler = new Handler();
    // Both periodic tasks start here and reschedule themselves; removeCallbacks is only ever
    // called for mScanRunnable, so nothing here stops them. Their first runs fire 20 s and 10 s
    // after construction, so the endpoint must be set by then.
    mHandler.postDelayed(new ProgramListUpdateRunnable(), 20000 /* updateIntervalMs */);
    mHandler.postDelayed(new StationPresetsRunnable(), 10000);
  }

  // Channels above the last range wrap to the first minimum, channels below the first
  // range wrap to the last maximum, and channels in a gap between ranges snap to an edge.
  private static int clipChannelToRange(int channel, List<Radio.Range> channelRange,
      boolean roundUp) {
    // Requires a non-empty list sorted ascending; the first entry is treated as the lowest range
    // and the last as the highest. With the single range 580000–1100000, channel 1110000 returns
    // 580000, channel 570000 returns 1100000, and a channel equal to a bound is kept.
    if (channel > channelRange.get(channelRange.size() - 1).max) {
      return channelRange.get(0).min;
    }
    if (channel < channelRange.get(0).min) {
      return channelRange.get(channelRange.size() - 1).max;
    }
    // Only gaps between neighbouring ranges are checked: with ranges 1000–2000 and 3000–4000,
    // channel 2500 returns 3000 when roundUp and 2000 otherwise. A channel inside a range passes
    // through unchanged, which validStation relies on.
    for (int i = 0; i < channelRange.size() - 1; i++) {
      if (channel > channelRange.get(i).max && channel < channelRange.get(i + 1).min) {
        if (roundUp) {
          channel = channelRange.get(i + 1).min;
        } else {
          channel = channelRange.get(i).max;
        }
      }
    }
    return channel;
  }

  // Emulate normal radio behavior - search in a selected direction and wrap around to
  // the opposite end of program list when seeking off the end.
  @Nullable
  private RadioStationInfo findNextStation(int radioId, boolean up, boolean braodcastIncomplete) {
    // Returns an entry of the program list, not an arbitrary channel, and records it in
    // mCurrentStation as a side effect that seek and ScanRunnable depend on. It returns null only
    // when the radio has no properties, no current station or no program list; with an empty
    // program list the current station is kept.
    RadioStationInfo fallbackStation;

    RadioStationInfo currentStation = mCurrentStation.get(radioId);
    RadioProperties radioProperties = getRadioProperties(radioId);
    if (currentStation == null || radioProperties == null) {
      return null;
    }
    int currentChannel = currentStation.channel;

    List<RadioStationInfo> programList = mProgramLists.get(radioId);
    if (programList == null) {
      // Should not happen since mProgramLists is populated in the constructor for all
      // radio IDs
      Log.w(TAG, "no program list for radio id " + radioId);
      return null;
    }
    if (!programList.isEmpty()) {
      // Search for a gap in the frequency range to jump to. If no valid gap is found
      // for the specified direction, wrap around to the program at the opposite end.
      if (up) {
        // The first pair with prev ≤ current < next wins. With programs at 88100000, 88900000 and
        // 90300000 and current 88500000, it returns 88900000; from 90300000 or above no pair
        // matches and it wraps to 88100000, and a channel below the first program also ends on
        // 88100000 through the fallback.
        fallbackStation = programList.get(0);
        for (int station = 1; station < programList.size(); station++) {
          RadioStationInfo prev = programList.get(station - 1);
          RadioStationInfo next = programList.get(station);
          if (currentChannel >= prev.channel && currentChannel < next.channel) {
            mCurrentStation.put(radioId, next);
            return next;
          }
        }
      } else {
        // Pairs are walked from the top, and the first with prev < current ≤ next yields prev.
        // With the same list, current 88900000 gives 88100000; current 88100000 or lower matches
        // nothing and wraps to 90300000, and any channel above the last program also gives
        // 90300000.
        fallbackStation = programList.get(programList.size() - 1);
        for (int station = programList.size() - 2; station >= 0; station--) {
          RadioStationInfo prev = programList.get(station);
          RadioStationInfo next = programList.get(station + 1);
          if (currentChannel > prev.channel && currentChannel <= next.channel) {
            fallbackStation = prev;
            break;
          }
        }
      }
    } else {
      fallbackStation = currentStation;
    }
    // Reached by every downward search and by an upward search that wrapped; an upward match
    // stores and returns its station earlier.
    mCurrentStation.put(radioId, fallbackStation);
    return fallbackStation;
  }

  /**
   * Every generated entry reports two audio channels and signal quality 100 and differs only in
   * radio text; each call consumes a value from mRandom.
   */
  private MetaData generateMetaData() {
    return new MetaData.Builder()
        .setAudioChannels(2).setSignalQuality(100)
        .setRdsData(new RdsData.Builder()
            .setRadioText(mRadioTextTable[mRandom.nextInt(mRadioTextTable.length)])
            .build())
        .build();
  }

  /**
   * Builds programs from the first range's minimum and stops once the channel reaches the last
   * range's maximum. A channel that lands in a gap between ranges is snapped up to the next
   * range's minimum. An unknown radio id gives an empty list.
   */
  private List<RadioStationInfo> generateProgramList(int radioId) {
    List<RadioStationInfo> programList = new ArrayList<>();
    RadioProperties radioProperties = getRadioProperties(radioId);
    if (radioProperties != null) {
      int channel = radioProperties.channelRange.get(0).min;
      int maxChannel = radioProperties.channelRange.get(radioProperties.channelRange.size() - 1).max;
      while (channel < maxChannel) {
        channel = clipChannelToRange(channel, radioProperties.channelRange, true /* roundUp */);
        programList.add(new RadioStationInfo(radioProperties.type, channel, 0, generateMetaData()));
        // The step is (|gaussian × 20| truncated + 1) spacings, so at least one: a draw of −3.7
        // gives 3 + 1 = 4, and with spacing 100000 the next channel is 400000 higher. With a
        // positive spacing this keeps the list strictly ascending.
        channel += ((int) Math.abs(mRandom.nextGaussian() * 20) + 1) * radioProperties.channelSpacing;
      }
    }
    return programList;
  }

  /**
   * Matches the exact radio type, channel and subchannel in the radio's program list and shares
   * that entry's metadata object. A channel between programs gets new metadata with zero audio
   * channels and zero signal quality, which is what step and tune report when they land off a
   * program.
   */
  private MetaData getMetaDataForStation(int radioId, int radioType, int channel, int subChannel) {
    MetaData metaData =  null;
    List<RadioStationInfo> programList = mProgramLists.get(radioId);
    for (RadioStationInfo program : programList) {
      if (radioType == program.radioType &&
          channel == program.channel &&
          subChannel == program.subChannel) {
        metaData = program.metaData;
        break;
      }
    }
    if (metaData == null) {
      metaData = new MetaData.Builder().setAudioChannels(0)
          .setSignalQuality(0)
          .build();
    }
    return metaData;
  }

  /**
   * Accepts a station only if its channel lies inside one of the ranges: clipChannelToRange leaves
   * such channels unchanged and moves any other. For radio types 2 and 3 the subchannel must also
   * be 0–8; other types accept any subchannel. Alignment to the channel spacing is not tested.
   */
  private boolean validStation(RadioProperties radioProperties, int channel, int subChannel) {
    if ((radioProperties.type == 2 || radioProperties.type == 3) &&
        (subChannel < 0 || subChannel > 8)) {
      return false;
    }
    int correctedChannel = clipChannelToRange(channel,
        radioProperties.channelRange,
        true /* roundUp */);
    return channel == correctedChannel;
  }

  /**
   * Removes pending scan steps and answers success whatever the radio id.
   */
  @Override
  public int cancel(int radioId) {
    mHandler.removeCallbacks(mScanRunnable);
    return mRadioEndpoint.sendCancelResponse(STATUS_SUCCESS, radioId);
  }

  /**
   * Changes the amount later step calls move by; program lists already generated keep their
   * channels. Only the radio id is checked, and the spacing is stored as given.
   */
  @Override
  public int configureChannelSpacing(int radioId, int channelSpacing) {
    Radio.RadioProperties radioProperties = getRadioProperties(radioId);
    if (radioProperties == null) {
      Log.w(TAG, "Invalid radioId");
      return mRadioEndpoint.sendChannelSpacingResponse(
          STATUS_INVALID_INPUT, radioId, channelSpacing);
    }
    radioProperties.channelSpacing = channelSpacing;
    return mRadioEndpoint.sendChannelSpacingResponse(
        STATUS_SUCCESS, radioId, channelSpacing);
  }

  /**
   * Responds with the live list object for the radio, so its entries carry whatever metadata the
   * last refresh assigned; an unknown id gets an empty list with STATUS_INVALID_INPUT.
   */
  @Override
  public int getProgramList(int radioId) {
    if (mProgramLists.indexOfKey(radioId) < 0) {
      return mRadioEndpoint.sendProgramListResponse(
          STATUS_INVALID_INPUT, radioId, true, new ArrayList<>());
    }
    List<RadioStationInfo> programList = mProgramLists.get(radioId);
    return mRadioEndpoint.sendProgramListResponse(
        STATUS_SUCCESS, radioId, true,
        programList);
  }

  @Override
  public List<RadioProperties> getRadioProperties() {
    return mRadioProperties;
  }

  /**
   * Answers success with the same two fixed incidents for every radio id.
   */
  @Override
  public int getTrafficUpdate(int radioId) {
    return mRadioEndpoint.sendTrafficUpdateResponse(STATUS_SUCCESS, radioId,
        new ArrayList<>(Arrays.asList(
            new Radio.TrafficIncident(777, 1000, 37.420822, -122.083715),
            new Radio.TrafficIncident(778, 500, 37.423736, -122.090002))));
  }

  /**
   * The scan response goes out first, and only after it succeeds does the state switch to the
   * radio's current station. For an upward scan a ScanRunnable is posted at once and then seeks
   * every 2 s until it is removed.
   */
  @Override
  public int scan(int radioId, boolean up, boolean broadcastIncomplete, boolean forward) {
    Log.d(TAG, "onScanStationsRequest");
    mHandler.removeCallbacks(mScanRunnable);
    RadioProperties radioProperties = getRadioProperties(radioId);
    RadioStationInfo currentStation = mCurrentStation.get(radioId);
    if (radioProperties == null || currentStation == null) {
      Log.w(TAG, "Invalid radioId");
      mRadioEndpoint.sendScanResponse(STATUS_INVALID_INPUT, radioId, up);
      return STATUS_INVALID_INPUT;
    }
    // An endpoint failure returns its code unchanged and leaves the shared state untouched with no
    // scan task queued.
    int error = mRadioEndpoint.sendScanResponse(STATUS_SUCCESS, radioId, up);
    if (error != STATUS_SUCCESS) {
      Log.w(TAG, "nativeSendScanStationsResponse() returned error");
      return error;
    }
    synchronized (mRadioStateLock) {
      mRadioState.activeRadioId = radioId;
      mRadioState.stationInfo = currentStation;
    }
    if (up) {
      mScanRunnable = new ScanRunnable(radioId, up);
      mHandler.post(mScanRunnable);
    }
    return error;
  }

  /**
   * The next program is chosen and stored in mCurrentStation before the response is sent; the
   * shared state and the station notification follow only after a successful response.
   */
  @Override
  public int seek(int radioId, boolean up, boolean braodcastIncomplete) {
    Log.w(TAG, "onSeekStationRequest up=" + up);
    mHandler.removeCallbacks(mScanRunnable);
    RadioProperties radioProperties = getRadioProperties(radioId);
    RadioStationInfo newStation = findNextStation(radioId, up, braodcastIncomplete);
    if (radioProperties == null || newStation == null) {
      Log.w(TAG, "Invalid radioId");
      mRadioEndpoint.sendSeekResponse(STATUS_INVALID_INPUT, radioId);
      return STATUS_INVALID_INPUT;
    }
    final int status =
        mRadioEndpoint.sendSeekResponse(STATUS_SUCCESS, radioId);
    if (status != STATUS_SUCCESS) {
      Log.w(TAG, "nativeSendSeekStationResponse() returned error");
      return status;
    }
    // The active radio becomes radioId even when another radio was active, so seeking, stepping or
    // tuning a different radio also selects it.
    synchronized (mRadioStateLock) {
      mRadioState.activeRadioId = radioId;
      mRadioState.stationInfo = newStation;
    }
    return mRadioEndpoint.sendRadioStationInfoNotification(
        radioId, newStation);
  }

  /**
   * Makes radioId active on its remembered station without moving it, and reports that station in
   * the active-radio response; no station notification is sent.
   */
  @Override
  public int selectRadio(int radioId) {
    RadioStationInfo newStation = mCurrentStation.get(radioId);
    if (newStation == null) {
      Log.w(TAG, "Invalid radioId");
      return STATUS_INVALID_INPUT;
    }
    synchronized (mRadioStateLock) {
      mRadioState.activeRadioId = radioId;
      mRadioState.stationInfo = newStation;
    }
    return mRadioEndpoint.sendActiveRadioResponse(
        STATUS_SUCCESS, radioId, newStation);
  }

  /**
   * The copy is made with the three-argument constructor, so its metadata is looked up after the
   * move. The step response is sent before the move is computed, and on failure mCurrentStation
   * and the shared state are left unchanged.
   */
  @Override
  public int step(int radioId, boolean up, boolean braodcastIncomplete) {
    Log.d(TAG, "onStepChannelRequest");
    mHandler.removeCallbacks(mScanRunnable);
    RadioProperties radioProperties = getRadioProperties(radioId);
    if (radioProperties == null) {
      Log.w(TAG, "Invalid radioId");
      mRadioEndpoint.sendStepResponse(STATUS_INVALID_INPUT, radioId);
      return STATUS_INVALID_INPUT;
    }
    RadioStationInfo newStation = new RadioStationInfo(
        mCurrentStation.get(radioId).radioType, mCurrentStation.get(radioId).channel,
        mCurrentStation.get(radioId).subChannel);
    int status = mRadioEndpoint.sendStepResponse(STATUS_SUCCESS, radioId);
    if (status != STATUS_SUCCESS) {
      Log.w(TAG, "sendStepResponse() returned error");
      return status;
    }
    if (up) {
      newStation.channel += radioProperties.channelSpacing;
    } else {
      newStation.channel -= radioProperties.channelSpacing;
    }
    // up is passed as roundUp, so a step into a gap lands on the range edge in the stepping
    // direction. With range 88000000–108000000 and spacing 100000, stepping up from 107900000
    // gives 108000000, and stepping again gives 108100000, which wraps to 88000000.
    newStation.channel = clipChannelToRange(newStation.channel, radioProperties.channelRange, up);
    newStation.subChannel = 0;
    newStation.metaData = getMetaDataForStation(
        radioId, newStation.radioType, newStation.channel, newStation.subChannel);
    mCurrentStation.put(radioId, newStation);
    synchronized (mRadioStateLock) {
      mRadioState.activeRadioId = radioId;
      mRadioState.stationInfo = newStation;
    }
    return mRadioEndpoint.sendRadioStationInfoNotification(radioId, newStation);
  }

  /**
   * Unlike step, which snaps a channel into a range, tune rejects a channel outside every range.
   * On success the station gets the metadata of a program sitting exactly on that channel and
   * subchannel, or otherwise the zero-quality metadata from getMetaDataForStation.
   */
  @Override
  public int tune(int radioId, int channel, int subChannel) {
    Log.d(TAG, "onTuneToStationRequest");
    mHandler.removeCallbacks(mScanRunnable);
    RadioProperties radioProperties = getRadioProperties(radioId);
    if (radioProperties == null || !validStation(radioProperties, channel, subChannel)) {
      Log.w(TAG, "Invalid radio_id/station");
      mRadioEndpoint.sendTuneResponse(STATUS_INVALID_INPUT, radioId);
      return STATUS_INVALID_INPUT;
    }
    final int status = mRadioEndpoint.sendTuneResponse(STATUS_SUCCESS, radioId);
    if (status != STATUS_SUCCESS) {
      Log.w(TAG, "sendTuneResponse() returned error");
      return status;
    }
    // The radio type comes from the radio's properties, not from the previous station.
    RadioStationInfo newStation = new RadioStationInfo(
        radioProperties.type, channel, subChannel, getMetaDataForStation(radioId,
                                                                         radioProperties.type,
                                                                         channel,
                                                                         subChannel));
    mCurrentStation.put(radioId, newStation);
    synchronized (mRadioStateLock) {
      mRadioState.stationInfo = newStation;
      mRadioState.activeRadioId = radioId;
    }
    return mRadioEndpoint.sendRadioStationInfoNotification(radioId, newStation);
  }

  /**
   * Linear search over mRadioProperties; null for an unknown id, which the callers here treat as
   * an invalid radio.
   */
  @Nullable
  private RadioProperties getRadioProperties(int radioId) {
    for (RadioProperties property : mRadioProperties) {
      if (property.radioId == radioId) {
        return property;
      }
    }
    return null;
  }

  /**
   * Each run performs one seek in the stored direction and reposts itself every 2 s; it stops only
   * when mScanRunnable is removed from the Handler.
   */
  public class ScanRunnable implements Runnable {
    private int mRadioId;
    private boolean mUp;

    public ScanRunnable(int radioId, boolean up) {
      mRadioId = radioId;
      mUp = up;
    }
    @Override
    public void run() {
      RadioStationInfo newStation = findNextStation(mRadioId, mUp, false);
      if (newStation != null) {
        synchronized (mRadioStateLock) {
          mRadioState.activeRadioId = mRadioId;
          mRadioState.stationInfo = newStation;
          // The notification is sent while mRadioStateLock is still held, so the reported station
          // is the one just written.
          mRadioEndpoint.sendRadioStationInfoNotification(mRadioId, mRadioState.stationInfo);
        }
      }
      mHandler.postDelayed(this, 2000);
    }
  }

  /**
   * Every 20 s gives every program in every list new random metadata, then announces the active
   * station again. A station reached by seek or scan is the program object itself and is announced
   * with its new text; a station reached by step or tune keeps its earlier metadata object.
   */
  public class ProgramListUpdateRunnable implements Runnable {
    private ProgramListUpdateRunnable() {}

    @Override
    public void run() {
      synchronized (mProgramLists) {
        for (int i = 0; i < mProgramLists.size(); i++) {
          int radioId = mProgramLists.keyAt(i);
          List<RadioStationInfo> programList = mProgramLists.get(radioId);
          for (RadioStationInfo program : programList) {
            program.metaData = generateMetaData();
          }
        }
      }
      synchronized (mRadioStateLock) {
        mRadioEndpoint.sendRadioStationInfoNotification(
            mRadioState.activeRadioId, mRadioState.stationInfo);
      }
      // The next refresh is queued only after this one completes, so runs on the Handler thread
      // are at least 20 s apart.
      mHandler.postDelayed(this /* runnable */, 20000 /* updateIntervalMs */);
    }
  }

  // Periodically resends the station preset lists.
  public class StationPresetsRunnable implements Runnable {
    private StationPresetsRunnable() {}

    @Override
    public void run() {
      // The lists come from mRadioState and are built once in the constructor; the task keeps
      // rescheduling even when nothing is sent.
      if (mRadioState.stationPresetLists != null) {
        mRadioEndpoint.sendStationPresetsResponse(mRadioState.stationPresetLists);
      }
      mHandler.postDelayed(this /* runnable */, 10000 /* updateIntervalMs */);
    }
  }

  /**
   * Always reports success with true and changes no state.
   */
  @Override
  public int enableRadioSource() {
    return mRadioEndpoint.sendRadioSourceResponse(STATUS_SUCCESS, true);
  }

  /**
   * Returns the live state object rather than a copy, so callers see later changes to the active
   * radio and station.
   */
  @Override
  public Radio.RadioState getCurrentRadioState() {
    return mRadioState;
  }

  /**
   * Acknowledges success with the requested flag for any radio id; no mute state is kept.
   */
  @Override
  public int mute(int radioId, boolean mute) {
    return mRadioEndpoint.sendMuteResponse(STATUS_SUCCESS, radioId, mute);
  }

  /**
   * Every later request and periodic task sends its output to the endpoint stored here.
   */
  @Override
  public void setRadioEndpoint(Radio.RadioEndpoint radioEndpoint) {
    mRadioEndpoint = radioEndpoint;
  }
}
